package gameserver;

import Base.ClientState;

import Moduls.Strategist;

import SyleNor.MenuManager;

/**
 * Test helper of ClientProcessTest, run as its own JVM: starts the game window and takes the steps
 * named by the arguments, in order, as a click or a typed text would. A step that fails ends the
 * JVM with 1; otherwise only the client itself ends it.
 */
public class ClientRun {

    public static void main(String[] steps) {
        try {
            applet.Main.main(new String[0]);
            for (String step : steps)
                switch (step) {
                    case "register":
                        ClientJobsTest.waitFor(ClientJobsTest::onMenu1, 50);
                        ClientJobsTest.register("Тестер");
                        // falls through
                    case "map": // on the world map, then the in-game exit back to menu 1
                        ClientJobsTest.waitFor(ClientJobsTest::onMap, 50);
                        ClientJobsTest.exit();
                        break;
                    case "neighbour": // a second hero for WorldJobsTest: a walk, its about text, then it stays
                        ClientJobsTest.waitFor(ClientJobsTest::onMenu1, 50);
                        WorldJobsTest.registerOnMap(WorldJobsTest.OTHER);
                        WorldJobsTest.click(World.px(3), World.px(7));
                        ClientJobsTest.waitFor(() -> Strategist.instance.cy / GameData.TILE == 7 && Strategist.instance.isStaing(), 50);
                        MenuManager.instance.showMenu(71);
                        MenuManager.instance.activateListEl(2);
                        WorldJobsTest.typeAndSend(WorldJobsTest.ABOUT);
                        break;
                    case "quit": // menu 1 "quit"
                        ClientJobsTest.waitFor(ClientJobsTest::onMenu1, 50);
                        MenuManager.instance.activateListEl(3);
                        break;
                    case "ok":
                        // The failed scan shows the fatal screen, then startMIDlet (state 11) shows
                        // "no connection" over it at once; OK is pressed on that last one.
                        ClientJobsTest.waitFor(() -> ClientState.instance.get() == 11
                                && MenuManager.instance.getCurMenuList().getCurMenuId() == 172, 50);
                        Thread.sleep(1000);
                        MenuManager.instance.getCurMenuList().onOKSelected();
                        break;
                }
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
