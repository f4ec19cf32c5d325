// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

/**
 * Request 4630000 {int playerId}, a click on another hero (Com.startOnPlayerClick): 4630001 with
 * its card (menu 63) while that hero is online on the asker's map, else 4630002 ("Игрок занят").
 *
 * The card: name, about text, figure, peace, race, gender, then the equipment as arrays indexed by
 * use type (icon, name, info, no item details; ItemsMenuList.showOtherItemsMenu puts each in the
 * first slot of that use type), then the attack text. Each item stands at the index of its use
 * type; where two share one, the worn one (state 1) wins. No map is peaceful, so
 * menu 63 shows "Напасть"; its text tells a call (Battles.DUEL_MAP) from a battle.
 */
final class PlayerCard {
    /** Use types 0..13, as the client's inventory slots (ItemsMenuList.ITEMS_TYPES_BY_SLOT) count them. */
    private static final int TYPES = 14;

    private PlayerCard() {
    }

    /** Called holding the Heroes lock (the item lists change under it). */
    static byte[] reply(Heroes.Hero me, Heroes.Hero other) {
        if (me == null || other == null || other == me || other.map != me.map)
            return new Out(4630002).bytes();
        Out o = new Out(4630001).u(other.name, other.about);
        GameData.graphic(o, other.race, other.gender);
        o.z(false).b(other.race, other.gender).i(TYPES);
        Items.Kind[] shown = new Items.Kind[TYPES];
        for (Items.Item it : other.items)
            if (it.kind().useType < TYPES && (shown[it.kind().useType] == null || it.state == 1))
                shown[it.kind().useType] = it.kind();
        for (Items.Kind k : shown)
            o.u(k == null ? "" : k.name.substring(0, 1));
        for (Items.Kind k : shown)
            o.u(k == null ? "" : k.name);
        for (Items.Kind k : shown)
            o.u(k == null ? "" : k.description);
        for (int t = 0; t < TYPES; t++)
            o.z(false);
        return o.u(me.map == Battles.DUEL_MAP ? "Вызов на дуэль: герой может отказаться" : "Бой начнётся сразу").bytes();
    }
}
