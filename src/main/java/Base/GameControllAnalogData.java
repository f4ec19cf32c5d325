package Base;

import Moduls.DrawOrderList;
import Moduls.Enemy;
import Moduls.EnemysMapListener;
import Moduls.Strategist;
import Moduls.otherheroes.HeroOnMap;

/**
 * Хранилище данных управления человечком
 */
public class GameControllAnalogData implements EnemysMapListener{
	
	/** 
	 * Нужно ли проверять переход на следующую карту
	 */
	public boolean checkMoveToNextMap = false;
	/** 
	 * Когда в последний раз активировались другие игроки
	 */
	public long lastActivateOtherPlayers = 0;
	/** Когда в последний раз проверялось вступление в партию */
	public long lastCheckPartyJoinTime = 0;
	
	
	/** Какие направления движения игрока сейчас активны */
	public boolean[] playerActiveMoves = new boolean[8];
	/** Итоговое направление движения игрока; 8 - направление не выбрано */
	public int playerActiveMoveDirectResult = 8;
	
	
	/** 
	 * id игрока, которого необходимо атаковать.
	 * Значение -1, если такого игрока нет.
	 */
	public int activeForAtackPlayerId = -1;
	/**
	 * Объект игрока, указанного в {@link #activeForAtackPlayerId activeForAtackPlayerId} 
	 */
	public HeroOnMap activeForAtackPlayerObj = null;
	
	/** Индекс ближайшего противника, доступного для атаки */
	public int closestEnemyForAtack = -1;
	/** Квадрат дистанции до ближайшего противника, доступного для атаки */
	public long closestEnemyForAtackDistance = -1;
	
	
	/**
	 * Сброс данных перед началом каждого цикла обработки
	 */
	public void beginFunctionate(){
		// Reset every cycle; activeForAtackPlayerId persists and the object is refilled through
		// processStrategOnMap.
		activeForAtackPlayerObj = null;
		closestEnemyForAtack = -1;
		closestEnemyForAtackDistance = -1;
	}
	
	/**
	 * После полного окончания обработки событий добавляет подсветку целей
	 * @param drawOrderList список рисуемых объектов
	 */
	public void finishFunctionate( DrawOrderList drawOrderList ){
		// A target id with no matching hero seen this cycle drops the target.
		if ( ( activeForAtackPlayerId >= 0) && ( activeForAtackPlayerObj == null ) ){
			activeForAtackPlayerObj = null;
			disableAtackToPlayer();
		}
		
		if ( activeForAtackPlayerObj != null ){
			drawOrderList.addAndSortFromEnd( 
					activeForAtackPlayerObj.createGameSimpleObjectHighlight( 1, Com.currentGameMap ) );
		}
		
		// A highlight is added only when one can be created for the enemy.
		if ( closestEnemyForAtack >= 0 ){
			GameSelectionStructure selectionStructure = new GameSelectionStructure();
			selectionStructure.selectedEnemyInd = closestEnemyForAtack;
			
			GameSimpleObjectHighlight gameSimpleObjectHighlight = 
				Game.createHighlightObjectForSelection( selectionStructure, true, false );
			
			if ( gameSimpleObjectHighlight != null ){
				drawOrderList.addAndSortFromEnd( gameSimpleObjectHighlight );
			}
		}
		
	}
	
	/**
	 * Выбор игрока для атаки
	 * @param playerId id игрока, которого нужно атаковать
	 */
	public void activateAtackToPlayer( int playerId ){
		this.activeForAtackPlayerId = playerId;
	}
	
	/**
	 * Снимается функция для атаки на игрока
	 */
	public void disableAtackToPlayer(){
		activeForAtackPlayerId = -1;
		activeForAtackPlayerObj = null;
	}
	
	
	/**
	 * Запоминает объект героя, если это выбранный для атаки игрок
	 * @param heroOnMap информация о текущем герое на карте 
	 */
	public void processStrategOnMap( HeroOnMap heroOnMap ){
		// With no target (-1), no hero is stored.
		if ( (activeForAtackPlayerId >= 0) && (heroOnMap.id == activeForAtackPlayerId) ){
			activeForAtackPlayerObj = heroOnMap; 
		}
		
	}
	
	/**
	 * Сбрасывает все активные направления движения игрока
	 */
	public void disableControll(){
		for ( int i = 0; i < playerActiveMoves.length; ++i ){
			playerActiveMoves[i] = false;
		}
		playerActiveMoveDirectResult = 8;
	}
	
	
	/**
	 * Определяет куда должен идти человечек на основании заданных в {@link #playerActiveMoves playerActiveMoves}
	 * направлений движения
	 */
	public void initMoveDirectionResult(){
		
			// 8 means no direction. Pairs 7+1, 1+3, 3+5 and 5+7 resolve to 0, 2, 4 and 6, tested
			// in that order. Otherwise the highest active index wins: with 2 and 6 active, the
			// result is 6.
			playerActiveMoveDirectResult = 8;
			
			if ( playerActiveMoves[7] && playerActiveMoves[1] ){
				playerActiveMoveDirectResult = 0;
			}else if ( playerActiveMoves[1] && playerActiveMoves[3] ){
				playerActiveMoveDirectResult = 2;
			}else if ( playerActiveMoves[3] && playerActiveMoves[5] ){
				playerActiveMoveDirectResult = 4;
			}else if ( playerActiveMoves[5] && playerActiveMoves[7] ){
				playerActiveMoveDirectResult = 6;
			}else {
				
				for ( int i = 0; i < 8;  ++i ){
					if ( playerActiveMoves[ i ] ){
						playerActiveMoveDirectResult = i;
					}
				}
			
				
			}
		
		
	}
	
	@Override
	public void processEnemy(int ind, Enemy enemy) {
		int dx = Strategist.instance.cx - enemy.cx;
		int dy = Strategist.instance.cy - enemy.cy;
		// Squared distances are compared with the squared attack distance. Strict < keeps the
		// first enemy found at equal distance.
		long distance = dx*dx + dy*dy;
		if ( distance <= Strategist.instance.avatarAtackDistance*Strategist.instance.avatarAtackDistance &&
				enemy.isFightiable() &&
				((closestEnemyForAtack < 0) || ( distance < closestEnemyForAtackDistance )) ){
			closestEnemyForAtack = ind;
			closestEnemyForAtackDistance = distance;
		}
	}
	
	
}
