/*
 * Skills menu, list 7. It lists the skills the strategist can see, shows the focused skill's
 * current effect and free points as a hint, and on click offers the next level through yes/no
 * dialog 248. A confirmed choice is checked again locally, then sent as a network request carrying
 * the skill index. On a success reply, the returned data is applied and the dialog reopens while
 * points remain and the skill can still rise. EqualIDs and curSkill are shared between the
 * handlers, so items must be generated before hints or clicks read them.
 */
package SyleNor.ListTypes;

import Base.Com;
import Base.IndirectNetworkHandler;
import Base.NetRequest;

import SyleNor.MenuList;

import Moduls.Skill;
import Moduls.Strategist;

import Resources.StringResources;

import java.util.Vector;

public class SkillsMenuList extends MenuList
{
    public SkillsMenuList(int ID, int BackID, String[] items)
    {
        super(ID, BackID, items);
    }

    /**
     * Maps list positions to skill indices. It is filled by onGenerateItemsAndSkipsEvent with
     * length MaxSkills, and unused tail entries stay 0.
     */
    public int[] EqualIDs;

    protected void onGenerateHintEvent(int listID, int focusedElement)
    {
        switch (listID)
        {
            case 7:
                int skillIndex = EqualIDs[focusedElement];
                showTopHintText(Skill.Skills[skillIndex].nowInfo + getEffectValueForSkill(skillIndex, 0) + "\n\nСвободных баллов: " + Strategist.instance.GP_SkillPoints);
                break;
        }
    }

    protected Vector onGenerateItemsAndSkipsEvent(int listID)
    {
        switch (listID)
        {
            case 7:
                // Items from the base class come first, and skill entries are appended after them.
                Vector v = super.onGenerateItemsAndSkipsEvent(listID);
                EqualIDs = new int[Skill.MaxSkills];
                int d = 0;
                for (int i = 0; i < Skill.MaxSkills; i++)
                {
                    // A skill is listed if the race's required level plus its total level is at
                    // most the strategist's level, or if any level is already learned. Example:
                    // need 3, total 1, level 4 gives 4 ≤ 4, so it is listed.
                    if ((Skill.Skills[i].NeedLevels[Strategist.instance.GP_Race] + Strategist.instance.GP_TotalSkillsLevels[i] <= Strategist.instance.GP_Level) || (Strategist.instance.GP_TotalSkillsLevels[i] > 0))
                    {
                        // Entry text is the total level in parentheses followed by the skill name,
                        // e.g. "(2)" then the name.
                        v.addElement(new String("(" + Integer.toString(Strategist.instance.GP_TotalSkillsLevels[i]) + ")") + Skill.Skills[i].Name);
                        EqualIDs[d++] = i;
                    }
                }
                return v;
            default:
                return null;
        }
    }

    /**
     * Skill chosen by the last click. It is static, so it is shared by all instances and read when
     * the yes/no answer arrives.
     */
    public static int curSkill = 0;

    protected void onListClickEvent(int listID, int focusedIndex) throws Exception
    {
        switch (listID)
        {
            case 7:
                curSkill = EqualIDs[focusedIndex];
                // The max check uses the total level: with valueBySkillLvl of length 5, total 4
                // gives 5 ≥ 5, so no dialog opens. The level check that follows uses self levels,
                // and if neither branch holds, the click does nothing.
                if (Strategist.instance.GP_TotalSkillsLevels[curSkill] + 1 >= Skill.Skills[curSkill].valueBySkillLvl.length)
                {
                    showFloatMessage("Навык\nмаксимального уровня");
                }
                else if (Skill.Skills[curSkill].NeedLevels[Strategist.instance.GP_Race] + Strategist.instance.GP_SelfSkillsLevels[curSkill] <= Strategist.instance.GP_Level)
                {
                    showYesNoMenu(248,
                            "Свободных баллов: " + Strategist.instance.GP_SkillPoints + "\n" + Skill.Skills[curSkill].nowInfo + getEffectValueForSkill(curSkill, 0) + "\n" + Skill.Skills[curSkill].willInfo + getEffectValueForSkill(curSkill, 1) + "\n" + "Изучить?");
                }
                break;
        }
    }

    protected void onYesNoEnterEvent(int saveIndex, boolean then) throws Exception
    {
        switch (saveIndex)
        {
            case 248:
                if (then == true)
                {
                    boolean isValid = true;
                    // The click-time conditions are checked again because points and levels may
                    // have changed. Every failed check shows its own message, so several messages
                    // can appear for one answer.
                    if (Strategist.instance.GP_SkillPoints <= 0)
                    {
                        isValid = false;
                        showFloatMessage(StringResources.S_TT_EVENTS[2]);
                    }
                    if (Skill.Skills[curSkill].NeedLevels[Strategist.instance.GP_Race] + Strategist.instance.GP_SelfSkillsLevels[curSkill] > Strategist.instance.GP_Level)
                    {
                        isValid = false;
                        showFloatMessage(StringResources.S_TT_EVENTS[4]);
                    }
                    // Same limit as at click: total + 1 must not exceed valueBySkillLvl.length -
                    // 1.
                    if (Strategist.instance.GP_TotalSkillsLevels[curSkill] + 1 > Skill.Skills[curSkill].valueBySkillLvl.length - 1)
                    {
                        isValid = false;
                        showFloatMessage("Не допускается");
                    }
                    if (isValid == true)
                    {
                        // The progress bar stays on around the blocking exchange. Any exception,
                        // including a failed read, leaves bought false, and control returns to the
                        // list.
                        Com.PrBarTh.Set(true);
                        boolean bought = false;
                        NetRequest request = new NetRequest();
                        try
                        {
                            request.writeHeader(1402000);
                            request.dos.writeInt(curSkill);
                            Com.sendRequest(request);

                            // Only reply code 1402001 counts as success; its remaining data is
                            // applied through IndirectNetworkHandler. Any other code leaves bought
                            // false.
                            int pack = request.dis.readInt();
                            if (pack == 1402001)
                            {
                                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                                bought = true;
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        Com.PrBarTh.Stop();

                        if (!bought)
                        {
                            showListMenu(7);
                            return;
                        }
                        showFloatMessage(StringResources.S_TT_EVENTS[1]);
                        // After a purchase, the dialog reopens for another level only while points
                        // remain and the skill is below max; otherwise the list is shown again.
                        if (Strategist.instance.GP_SkillPoints == 0)
                        {
                            showListMenu(7);
                        }
                        else if (Strategist.instance.GP_TotalSkillsLevels[curSkill] + 1 >= Skill.Skills[curSkill].valueBySkillLvl.length)
                        {
                            showListMenu(7);
                        }
                        else
                        {
                            showYesNoMenu(248,
                                    "Свободных баллов: " + Strategist.instance.GP_SkillPoints + "\n" + Skill.Skills[curSkill].nowInfo + getEffectValueForSkill(curSkill, 0) + "\n" + Skill.Skills[curSkill].willInfo + getEffectValueForSkill(curSkill, 1) + "\n" + "Изучить?");
                        }
                    }
                }
                else
                {
                    showListMenu(7);
                }
                break;
        }
    }

    /**
     * Formats the skill effect value at the current level plus addToLvl as a decimal
     * number using the skill's divider, followed by the skill's suffix.
     */
    public String getEffectValueForSkill(int skillIndex, int addToLvl)
    {
        // Returns the max-level text when total + addToLvl passes the last index of
        // valueBySkillLvl. So addToLvl 1 on a skill one step below max gives this text for the
        // "will" line.
        if (Strategist.instance.GP_TotalSkillsLevels[skillIndex] + addToLvl > Skill.Skills[skillIndex].valueBySkillLvl.length - 1)
        {
            return "Навык\nмаксимального уровня";
        }
        int val = Skill.Skills[skillIndex].GetModificationForEff(Strategist.instance.GP_TotalSkillsLevels[skillIndex] + addToLvl);
        // Splits val by divider into an integer part and an absolute remainder. The minus sign is
        // added by hand when val is negative but cel is 0, because String.valueOf(0) has no sign.
        // Example: val -5, divider 100 gives cel 0, des 5, prefix "-0".
        int cel = val / Skill.Skills[skillIndex].divider;
        int des = Math.abs(val % Skill.Skills[skillIndex].divider);
        int dC = 0;
        int lC = 0;
        String s = (val < 0 && cel == 0 ? "-" : "") + String.valueOf(cel);
        // dC is the number of decimal places the divider gives (digits minus one), lC is the digit
        // count of des, and zeros pad the gap. Example: divider 100, des 5 gives dC 2, lC 1, one
        // zero, so "0.05". With val 150, des is 50 and lC is 2, so no padding and the result is
        // "1.50".
        if (des > 0)
        {
            int temp = Skill.Skills[skillIndex].divider;
            while ((temp /= 10) > 0)
            {
                dC++;
            }
            temp = des;
            while ((temp /= 10) > 0)
            {
                lC++;
            }
            lC++;
            s += ".";
            for (int i = lC; i < dC; i++)
            {
                s += "0";
            }
            s += des;
        }
        s += Skill.Skills[skillIndex].Suffiks;
        return s;
    }
}
