/*
 * Keeps the player's direct-control state on the world map: the selection being made, the
 * confirmed move target, and the path the strategist walks toward it. activateControll,
 * activateJoinToPlayer and activateAtackToPlayer set a target, and each calls disableControll
 * first as a shared reset. As map objects are reported through processEnemy and
 * processStrategOnMap, buildPath rebuilds the path when the target moves to another tile or when
 * no path exists. beginFunctionate and finishFunctionate bracket each pass. finishFunctionate
 * drops a target whose hero has no object, and otherwise queues the target's highlight for
 * drawing.
 */
package Base;

import Engine.AnimSprite;
import Engine.MathGame;

import Moduls.DrawOrderList;
import Moduls.Enemy;
import Moduls.EnemysMapListener;
import Moduls.PathFolower;
import Moduls.Strategist;
import Moduls.Tile;
import Moduls.otherheroes.HeroOnMap;

import ralroto.BattleManager;

public class GameControllDirectData implements EnemysMapListener {

    // выбранные цель действия, select -используется пока игрок сам выбирает
    //  move target устанавливается при завершении выбора нажатием директ контроля и в нём хранится
    public GameSelectionStructure selections = null;
    public GameSelectionStructure moveTarget = null;
    /**
     * Target position the current path was last built toward; it is compared with the target's
     * live position to decide when to rebuild.
     */
    public int moveTargetLastMovingX = 0, moveTargetLastMovingY = 0;
    /**
     * When false, finishFunctionate asks for a hostile highlight, because it passes the negation
     * to Game.createHighlightObjectForSelection. It is set true only when a pending join turns
     * into a target, and activateControll leaves it unchanged.
     */
    public boolean moveTargetPeacefull = false;
    /**
     * Result of the last pathFolower.buildPath. processEnemy builds a missing path only while this
     * is true, but it still rebuilds on a tile change.
     */
    public boolean moveTargetIsAchivable = false;

    public long lastCheckPartyJoinTime = 0;
    // ид героя, к которому нужно присоединиться (-1 = disabled)
    private int waitForJointToPlayerProcess = -1;
    /**
     * Same as the join wait, but for an attack. Each activate method clears the other wait through
     * disableControll, so at most one wait is set at a time.
     */
    private int waitForAtackToPlayerProcess = -1;

    // начальная и конечная точки последнего построенного пути
    public short[][] curPathFindingKeys = new short[0][];
    // строит путь в обход препятствий и ведёт по нему стратега
    public PathFolower pathFolower = new PathFolower();
    // требуется для того, чтобы обновлять камеру только когда это требуется
    public int prevStrategCoordX = -1, prevStrategCoordY = -1;

    /**
     * Starts a smooth camera move only when the strategist's camera point has changed since the
     * last call. The -1 starting values make the first call move unless that point is itself
     * (-1,-1), and the stored point is updated either way.
     */
    public void updateWorldCamera() {
        int tCX = Strategist.instance.getXForCamera();
        int tCY = Strategist.instance.getYForCamera();
        if (prevStrategCoordX != tCX || prevStrategCoordY != tCY) {
            Com.cameraWorld.smoothMoveTo(tCX,tCY);
        }
        prevStrategCoordX = tCX;
        prevStrategCoordY = tCY;
    }

    public void beginFunctionate() {
        if (moveTarget != null) {
            moveTarget.onBeginFunctionate();
        }
        if (selections != null) {
            selections.onBeginFunctionate();
        }
    }

    public void finishFunctionate(DrawOrderList drawOrderList) {
        if (selections != null) {
            selections.onEndFunctionate();
        }
        // A target that names another hero by id but holds no object for it at the end of the pass
        // is dropped. Because this runs before the highlight step, the null moveTarget left by
        // disableControll skips both the highlight and onEndFunctionate.
        if (moveTarget != null && moveTarget.selectedOtherStrategId >= 0 && moveTarget.selectedOtherStrategObj == null) {
            moveTarget.selectedOtherStrategId = -1;
            disableControll();
        }
        if (moveTarget != null) {
            // The highlight is sorted into the draw list from its end; nothing is added when the
            // factory returns null.
            GameSimpleObjectHighlight gameSimpleObjectHighlight = Game.createHighlightObjectForSelection(moveTarget, true, !moveTargetPeacefull);
            if (gameSimpleObjectHighlight != null) {
                drawOrderList.addAndSortFromEnd(gameSimpleObjectHighlight);
            }
        }
        if (moveTarget != null) {
            moveTarget.onEndFunctionate();
        }

    }

    /**
     * Called for each enemy, and acts only on the one whose index is the target's
     * selectedEnemyInd. A missing path is built only while the target is achievable. A move into
     * another tile still rebuilds the path even when the target is not achievable; the tile is
     * found by comparing MathGame.floor of the old and new coordinates by tile size on each axis.
     * So an unreachable enemy is retried each time it changes tile.
     */
    public void processEnemy(int ind, Enemy enemy) {
        if (moveTarget != null && ind == moveTarget.selectedEnemyInd) {

            if (pathFolower.isMovePathAbsent() && moveTargetIsAchivable) {
                buildPath(enemy.cx, enemy.cy);
                moveTargetLastMovingX = enemy.cx;
                moveTargetLastMovingY = enemy.cy;
            } else if (MathGame.floor(moveTargetLastMovingX, Tile.width) != MathGame.floor(enemy.cx, Tile.width) ||
                    MathGame.floor(moveTargetLastMovingY, Tile.height) != MathGame.floor(enemy.cy, Tile.height)) {
                // перестраиваем путь - если тайл цели изменился
                buildPath(enemy.cx, enemy.cy);
                moveTargetLastMovingX = enemy.cx;
                moveTargetLastMovingY = enemy.cy;
            }
        }
    }

    public void processStrategOnMap(HeroOnMap heroOnMap) {
        // A pending join becomes a peaceful target the first time the awaited hero is reported.
        // disableControll clears the wait, so this runs only once.
        if (waitForJointToPlayerProcess >= 0 && heroOnMap.id == waitForJointToPlayerProcess) {
            disableControll();
            this.moveTarget = new GameSelectionStructure();
            moveTarget.selectedOtherStrategObj = heroOnMap;
            moveTarget.selectedOtherStrategId = heroOnMap.id;
            moveTargetPeacefull = true;
            moveTargetLastMovingX = heroOnMap.cx;
            moveTargetLastMovingY = heroOnMap.cy;
            buildPath((short) moveTargetLastMovingX, (short) moveTargetLastMovingY);
        }
        // Same as the join case, but the target is marked hostile.
        if (waitForAtackToPlayerProcess >= 0 && heroOnMap.id == waitForAtackToPlayerProcess) {
            disableControll();
            this.moveTarget = new GameSelectionStructure();
            moveTarget.selectedOtherStrategObj = heroOnMap;
            moveTarget.selectedOtherStrategId = heroOnMap.id;
            moveTargetPeacefull = false;
            moveTargetLastMovingX = heroOnMap.cx;
            moveTargetLastMovingY = heroOnMap.cy;
            buildPath((short) moveTargetLastMovingX, (short) moveTargetLastMovingY);
        }
        // The object reference of the selection and of the target is refreshed from the reported
        // hero whose id matches the stored one.
        if (selections != null && selections.selectedOtherStrategId == heroOnMap.id) {
            selections.selectedOtherStrategObj = heroOnMap;
        }
        if (moveTarget != null && moveTarget.selectedOtherStrategId == heroOnMap.id) {
            moveTarget.selectedOtherStrategObj = heroOnMap;
            // автоматический поиск пути до игрока, в случае перемещения
            if (pathFolower.isMovePathAbsent() &&
                    (moveTargetLastMovingX != heroOnMap.cx || moveTargetLastMovingY != heroOnMap.cy)) {
                // Построить путь если это нужно было сделать, но путь не был построен
                buildPath((short) heroOnMap.cx, (short) heroOnMap.cy);
                moveTargetLastMovingX = heroOnMap.cx;
                moveTargetLastMovingY = heroOnMap.cy;
            } else if (MathGame.floor(moveTargetLastMovingX, Tile.width) != MathGame.floor(heroOnMap.cx, Tile.width) ||
                    MathGame.floor(moveTargetLastMovingY, Tile.height) != MathGame.floor(heroOnMap.cy, Tile.height)) {
                // перестраиваем путь - если тайл цели изменился
                buildPath((short) heroOnMap.cx, (short) heroOnMap.cy);
                moveTargetLastMovingX = heroOnMap.cx;
                moveTargetLastMovingY = heroOnMap.cy;
            }
        }
    }

    /**
     * Stops walking and forgets the target and both pending waits; a selection still in progress
     * is left as it is.
     */
    public void disableControll() {
        pathFolower.disableMovePath();
        moveTarget = null;
        waitForJointToPlayerProcess = -1;
        waitForAtackToPlayerProcess = -1;
    }

    /**
     * Stops walking but keeps moveTarget, so the next processEnemy or processStrategOnMap report
     * for that target may build a new path.
     */
    public void disablePathWalk() {
        pathFolower.disableMovePath();
    }

    /**
     * The target itself is created later, when processStrategOnMap reports a hero with this id.
     */
    public void activateAtackToPlayer(int playerId) {
        disableControll();
        waitForAtackToPlayerProcess = playerId;
    }
    
    public void activateJoinToPlayer(int playerId) {
        disableControll();
        waitForJointToPlayerProcess = playerId;
    }

    /**
     * Confirms the player's choice at point (toX, toY). A non-empty selection is copied into a new
     * moveTarget, and the path goes to the selected object's position rather than to the point.
     * With no selection, the path goes to the point and a ground marker is spawned. The selection
     * is cleared in both cases.
     */
    public void activateControll(short toX, short toY) {
        disableControll();
        if (selections != null && !selections.isClean()) {
            moveTarget = new GameSelectionStructure();

            // Only one kind of selection is copied, in the priority order of
            // fillSelectionBySelection.
            fillSelectionBySelection(moveTarget, selections);
            short targetX = toX;
            short targetY = toY;
            if (moveTarget.selectedTown >= 0) {
                targetX = Com.currentGameMap.towns[moveTarget.selectedTown].dx;
                targetY = Com.currentGameMap.towns[moveTarget.selectedTown].dy;
            } else if (moveTarget.selectedEnemyInd >= 0) {
                Enemy enemy = Com.EnsMap.Enemys[moveTarget.selectedEnemyInd];
                targetX = enemy.cx;
                targetY = enemy.cy;
                // Seeded here so that processEnemy rebuilds only once the enemy leaves this tile.
                moveTargetLastMovingX = targetX;
                moveTargetLastMovingY = targetY;
            } else if (moveTarget.selectedOtherStrategId >= 0 && moveTarget.selectedOtherStrategObj != null) {
                // Selecting another hero opens a dialog instead of walking: battle info when its
                // swords field is 1, otherwise the player-click action. The target is then
                // cleared, so no path is built.
                try {
                    if (moveTarget.selectedOtherStrategObj.swords == 1) {
                        BattleManager.showBattleInfoByPlayer(moveTarget.selectedOtherStrategId);
                    } else {
                        Com.startOnPlayerClick(moveTarget.selectedOtherStrategId, 0);
                    }
                } catch (Exception e) {
                    GameCommons.instance.showFloatText("Произошла ошибка!");
                    e.printStackTrace();
                }
                // вызываем диалог с выбором, и обнуляем контрол
                moveTarget = null;
            } else if (moveTarget.selectedMapMove >= 0) {
                // Centre of the selected tile. For example, if Tile.width were 32 and widthHalf
                // 16, column 3 would give 3 * 32 + 16 = 112.
                targetX = (short) (moveTarget.selectedMapMoveX * Tile.width + Tile.widthHalf);
                targetY = (short) (moveTarget.selectedMapMoveY * Tile.height + Tile.heightHalf);
            }

            // строим путь к выбранной цели
            if (moveTarget != null) {
                buildPath(targetX, targetY);
            }

        } else {
            buildPath(toX, toY);
            AnimSprite groundSprite = ImagesGlobal.animClientSprites[8];
            // The marker goes at the last point of the built path, which can differ from the
            // tapped point, or at the tapped point when the path is empty. It is centred using the
            // sprite's half sizes and sorted by that point's y.
            short[] toPoint = pathFolower.activeMovePath.size() > 0? (short[]) pathFolower.activeMovePath.elementAt(pathFolower.activeMovePath.size() - 1) : new short[]{toX,toY};
            GameCommons.instance.addGameSimpleObject(new GameSimpleObjectAnimate((short) (toPoint[0] - groundSprite.swHalf), (short) (toPoint[1] - groundSprite.shHalf), toPoint[1], groundSprite));
        }

        selections = null;
    }

    public void buildPath(short toX, short toY) {
        // Plans from the strategist's cx, cy to (toX, toY) on the current map's pathfinding grid,
        // using the strategist's cdW/cdH and the tile size. The returned flag becomes
        // moveTargetIsAchivable, and the start/end pair replaces curPathFindingKeys.
        moveTargetIsAchivable = pathFolower.buildPath(
                Com.currentGameMap.pathfindingGrid,
                Com.currentGameMap,
                Strategist.instance.cx, Strategist.instance.cy,
                toX, toY,
                Strategist.instance.cdW, Strategist.instance.cdH,
                (short) Tile.width, (short) Tile.height);
        curPathFindingKeys = new short[][]{{Strategist.instance.cx, Strategist.instance.cy}, {toX, toY}};
    }

    public void fillSelectionBySelection(GameSelectionStructure filleable, GameSelectionStructure filler) {
        // Resets the destination, then copies only the first kind set in the source, checked in
        // the order town, map move, enemy, other hero, then the strategist itself. For example, a
        // source holding both a town and an enemy yields a town only.
        filleable.reset();
        if (filler.selectedTown >= 0) {
            filleable.selectedTown = filler.selectedTown;
        } else if (filler.selectedMapMove >= 0) {
            filleable.selectedMapMove = filler.selectedMapMove;
            filleable.selectedMapMoveX = filler.selectedMapMoveX;
            filleable.selectedMapMoveY = filler.selectedMapMoveY;
        } else if (filler.selectedEnemyInd >= 0) {
            filleable.selectedEnemyInd = filler.selectedEnemyInd;
        } else if (filler.selectedOtherStrategId >= 0) {
            filleable.selectedOtherStrategId = filler.selectedOtherStrategId;
            filleable.selectedOtherStrategObj = filler.selectedOtherStrategObj;
        } else if (filler.selectStrateg) {
            filleable.selectStrateg = true;
        }
    }
}
