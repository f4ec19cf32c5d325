/*
 * Loads the skill table from a server response into static arrays and returns per-level effect
 * values. LoadSkills must run before any Skill is used. Each skill keeps display texts, level
 * requirements, an effect slot index and a value for each skill level.
 */
package Moduls;

import Base.Com;
import Base.NetRequest;

import java.io.IOException;

public class Skill {
    public String Name , ListInfo, nowInfo, willInfo,  Suffiks;
    public int[] NeedLevels;
    public int[] valueBySkillLvl; // значение на уровне , соответсвует effectInd
    public int effectInd;
   /**
    * Default count, replaced by the value read in LoadSkills.
    */
   public static int MaxSkills= 19;
    public static Skill [] Skills;
    public static int [] skillsValues;
    public int divider;

    public static void LoadSkills(NetRequest request) {
    	try {
			// Stream order: a count and that many ints for skillsValues, then the skill count,
			// then per skill five UTF strings, a length-prefixed int list for NeedLevels,
			// effectInd, divider, and a length-prefixed int list for valueBySkillLvl.
			int pr = request.dis.readInt();
			skillsValues = new int[pr ];
			for( int i = 0 ; i < pr ; i++){
                            skillsValues [i]=(request.dis.readInt());                             
			}
                        MaxSkills = request.dis.readInt();
			Skills=new Skill[MaxSkills];
			for( int i = 0 ; i < MaxSkills; i++ )
			{
				Com.PrBarTh.setText("Навык\r"+i+"/"+MaxSkills);
				Skills[i]=new Skill();
				Skills[i].Name=request.dis.readUTF();
				Skills[i].ListInfo=request.dis.readUTF();
				Skills[i].nowInfo=request.dis.readUTF();
				Skills[i].willInfo=request.dis.readUTF();
				Skills[i].Suffiks=request.dis.readUTF();
                                Skills[i].NeedLevels = new int[request.dis.readInt()];
                                for (int j = 0; j < Skills[i].NeedLevels.length; j++) {
                                   Skills[i].NeedLevels[j]=(request.dis.readInt());
                                }				
				Skills[i].effectInd=request.dis.readInt();
                                Skills[i].divider=request.dis.readInt();
		                Skills[i].valueBySkillLvl = new int[request.dis.readInt()] ; 
                                for (int j = 0; j < Skills[i].valueBySkillLvl.length; j++) {
                                   Skills[i].valueBySkillLvl[j]=(request.dis.readInt());
                                }								
			}
			
		} catch (IOException e) {
			// The IOException is only printed; arrays keep what was read before it, and unread
			// skills stay null.
			e.printStackTrace();
    	}
    }
    
    public int GetModificationForEff (int skillLevel) {
        // Levels past the table reuse its last value: with 5 entries, level 7 reads index 4.
        if (skillLevel > valueBySkillLvl.length - 1)
            return valueBySkillLvl[valueBySkillLvl.length-1];
        return valueBySkillLvl[skillLevel];        
    }
    
    public void GetModification(int [] result ,int skillLevel) {
        // Writes one value into the caller's array at this skill's effect slot; unlike
        // GetModificationForEff, the level is used directly as an index.
        result[effectInd] = valueBySkillLvl[skillLevel];        
        
    }
    
    
}
