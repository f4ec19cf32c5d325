// Stand-in for the game's server, for running and testing the client here. Not the real server.
package gameserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The records of the battles Battles ran, kept while the stand-in runs:
 * <pre>
 * 4621000 records {UTF search} -> 4621001 int n, n x {the opponent as MenuPlayerDescription (its
 *         name, about text the outcome, level 1, no figure, id -1), UTF time, UTF logId}, newest first: the hero's own battles, or
 *         with a search text (the client sends one for a moderator only) those of the hero of that name
 * 4620000 watch {UTF logId} -> 4620001 int 0, then the record: [int 4][int 1500] and the battle's
 *         snapshot as it was sent, [int size][int 1600][int tick] and a BattleEvent for each order
 *         of the battle at the tick it was sent at, [int 8][int 1700][int tick] at its end (size
 *         counts what follows it); no such record -> 4620003 UTF text
 * 4622000 viewer poll -> 4622001 BATCH, after one tick (the client asks again at once)
 * </pre>
 */
final class BattleRecords {
    static final int SNAPSHOT = 1500, EVENT = 1600, END = 1700;

    /** One battle of a hero, recorded by its own session's thread as Battles sends it. */
    static final class Record {
        final Heroes.Hero hero;
        final String opponent;
        final String time = new SimpleDateFormat("dd.MM HH:mm").format(new Date());
        String logId, outcome;
        final Out stream = new Out();

        Record(Heroes.Hero hero, String opponent, byte[] snapshot) {
            this.hero = hero;
            this.opponent = opponent;
            stream.i(4, SNAPSHOT).raw(snapshot);
        }

        /** The events sent at this tick. */
        void tick(int tick, List<byte[]> events) {
            for (byte[] e : events)
                stream.i(8 + e.length, EVENT, tick).raw(e);
        }
    }

    private final List<Record> done = new ArrayList<>();

    /** The battle ended at this tick with this exit reason: its record is kept. */
    void end(Record rec, int tick, int exitReason) {
        rec.stream.i(8, END, tick);
        rec.outcome = exitReason == Battles.WIN ? "Победа" : exitReason == Battles.LOSS ? "Поражение"
                : exitReason == Battles.STEP_BACK ? "Отступление" : exitReason == Battles.SURRENDER ? "Сдался" : "Ничья";
        synchronized (done) {
            rec.logId = rec.hero.id + "-" + done.size();
            done.add(0, rec);
        }
    }

    byte[] handle(int id, DataInputStream r, Heroes.Hero h, Out.Batch batch) throws IOException {
        if (id == 4622000) {
            try {
                Thread.sleep(Battles.TICK);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Out o = new Out(4622001);
            batch.write(o, 0, new Out());
            return o.bytes();
        }
        String text = r.readUTF();
        synchronized (done) {
            if (id == 4620000) {
                for (Record rec : done)
                    if (rec.logId.equals(text))
                        return new Out(4620001).i(0).raw(rec.stream.bytes()).bytes();
                return new Out(4620003).u("Запись боя не найдена").bytes();
            }
            List<Record> rows = new ArrayList<>();
            for (Record rec : done)
                if (text.isEmpty() ? rec.hero == h : rec.hero.name.equalsIgnoreCase(text))
                    rows.add(rec);
            Out o = new Out(4621001).i(rows.size());
            for (Record rec : rows) {
                // the opponent by its name only: no figure, no id of a player
                o.u(rec.opponent, rec.outcome).i(1);
                Battles.noGraphic(o);
                o.i(-1).u(rec.time, rec.logId);
            }
            return o.bytes();
        }
    }
}
