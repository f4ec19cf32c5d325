/*
 * MIDlet entry point. The constructor stores the Display and this MIDlet in Com and registers with
 * FrameWork for its events. The first startApp call reads device properties and creates mainTh,
 * and every call rebuilds the system GUI and then either launches the cover sequence (first start)
 * or resumes the main loop. pauseApp halts painting and logic and records whether painting was
 * already stopped, so startApp can restore it. quit resets the static flags, suspends the
 * background threads, closes the socket and ends the MIDlet.
 */
package Base;

import SyleNor.ListTypes.OtherMenuList;
import SyleNor.ListTypes.ServicesMenuList;

import ralroto.client.BattleNetTh;

import com.welvoto.framework.FrameWork;
import com.welvoto.framework.FrameWorkEventsListener;
import com.welvoto.framework.NativePaymentBundle;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FeastOfWar 
   extends MIDlet
   implements FrameWorkEventsListener
{
    
    public static String browserPrefControl;
    public static String platform;
    public static String profiles;
    public static String configuration;
    public static String codeBaseUrl;
   
    /**
     * These are static, so they outlive any instance. quit clears them so a later start repeats
     * the setup.
     */
    private static boolean wasStartApp = false;
    private static boolean wasStartLoad = false;
    /**
     * 0 means no pause has been seen, 1 means painting was already stopped before the pause, and 2
     * means it was running.
     */
    private static int wasStopPaintBeforePause = 0;
    
    public void unsupportedTextureSize()
    {
        Com.SaveMainData(2, 1);
    }

    public void onIncomeImagePick(byte[] data, String ext, int context)
    {
        // A null pick is ignored.
        if(data == null)
        {
            return;
        }
        
        try
        {
            OtherMenuList.processFilePick(context, data, ext, null, "", null);
            
        }
        catch(IOException ex)
        {
            // An IOException from processing the pick is shown as a float message instead of
            // propagating.
            GameCommons.instance.showFloatText("\u041e\u0448\u0438\u0431\u043a\u0430");
        }
    }
    
    public void externalExitEvent()
    {
        quit();
    }
    
    public void onNativePaymentsBundlesIncome(NativePaymentBundle[] bundles)
    {
        ServicesMenuList.nativeBundles = bundles;
    }
    
    public FeastOfWar()
    {
        
        
        Com.display = Display.getDisplay(this);
       
        Com.midlet = this;
        
        FrameWork.getInstance().setListener(this);
    }

    @Override
    public void startApp()
    {
        if(!wasStartApp)
        {
            wasStartApp = true;

            try
            {
            // Each property is copied only when present, and the field stays null otherwise.
            if(System.getProperty("microedition.platform") != null)
            {
                platform = System.getProperty("microedition.platform");
            }
            
            if(System.getProperty("microedition.profiles") != null)
            {
                profiles = System.getProperty("microedition.profiles");
            }
            
            if(System.getProperty("microedition.configuration") != null)
            {
                configuration = System.getProperty("microedition.configuration");
            }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            
            try
            {
            Com.isAndroid = (getAppProperty("not-android-flag") == null);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            Com.isAndroid = false;
            

            // mainTh is created once and kept across later startApp calls.
            if (Com.mainTh == null)
            {
                Com.mainTh = new MainTh();
            }

        }
        
        
        
        // After a pause, stopPaint is restored to its value before the pause.
        if(wasStopPaintBeforePause != 0)
        {
            Com.mainTh.stopPaint = (wasStopPaintBeforePause == 1);
        }
        
        
        Com.initSystemGUI();

        // The first start loads essential data and runs the cover with BackFunc 0, which starts
        // the game at its end. Later calls only clear the stopFunctionate flag that pauseApp set.
        if (!Com.flgs_MidletStart) {
            Com.settingsChanged = false;
            Com.flgs_MidletStart = true;


            Com.LoadMostNecesory();
            Com.CoverTh.Set(0);
            Com.mainTh.SetAsCurrent(Com.display);
        }
        else
        {
            Com.mainTh.stopFunctionate = false;
        }
    }

    public void pauseApp()
    {
        if (Com.mainTh != null)
        {
            // Record stopPaint before forcing it true, because startApp restores from this value.
            wasStopPaintBeforePause = (Com.mainTh.stopPaint) ? 1 : 2;
            Com.mainTh.stopPaint = true;
            Com.mainTh.stopFunctionate = true;
            Com.mainTh.callReleasAllEvent();
        }
    }

    @Override
    public void destroyApp(boolean unconditional)
    {
        Com.flgs_MidletStart = false;
    }

    public void quit()
    {
        FrameWork.getInstance().userUnlogined();
        Com.isActiveRequest = false;
        Com.flgs_MidletStart = false;
        Com.flgs_GameRuned = false;
        wasStartApp = false;
        wasStartLoad = false;
        // Clearing these statics makes the next start behave like the first one.
        wasStopPaintBeforePause = 0;

        if (Com.mainTh != null)
        {
            Com.mainTh.StopCurrent();
        }
        
        // Background threads are suspended before the socket closes. Errors from close are ignored
        // so notifyDestroyed is still reached.
        GlobalMapTh.suspend();
        BattleNetTh.suspend();
        MainRep.suspend();

        try
        {
            
            if (Com.socket != null)
            {
                Com.socket.close();
            }
            
        }
        catch (Exception ex) 
        {
                       
        }

        notifyDestroyed();
    }
}
