/*
 * Shows a system Form for writing chat messages to one channel, in place of the game canvas while
 * it is open. activate fills the header and chat text from Chat.instance, makes the form current
 * and starts a messSender worker. The OK and exit commands each start another worker that sends
 * the typed text or leaves, and the volatile done flag lets only one worker run at a time.
 * diactivate hands the display back to Com.mainTh and tells Chat the window closed.
 */
package Base;

import SyleNor.MenuManager;

import Moduls.chat.Chat;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ChatWindow
  implements CommandListener
{

  /**
   * Set by activate and cleared by diactivate. diactivate returns at once while it is false, so a
   * second close has no effect.
   */
  public boolean isActive;
  private int channelType;
  private int channelId;
  /**
   * Taken from activate's wMode. Mode 2 prefixes sent text with ADMMESS, modes 2 and 3 close after
   * a send, and mode 3 hides the cursor on close instead of touching the game menu.
   */
  public int mode;
  Command exitCommand;
  Command okCommand;
  Form form;
  public TextField textInput;
  public StringItem textArea;
  /**
   * Set before each messSender starts and cleared at the end of its run, and OK or exit is ignored
   * while it is set. It is volatile so the worker's reset is seen by the thread that checks it.
   */
  volatile boolean done;

  public ChatWindow()
  {
    this.isActive = false;
    this.mode = 1;
    this.exitCommand = new Command("\u0412\u044b\u0439\u0442\u0438", 1, 1);
    this.okCommand = new Command("\u0421\u043a\u0430\u0437\u0430\u0442\u044c", 2, 1);
    this.form = new Form("\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435") {
        // A keyboard-done event on the form is handled exactly like pressing the OK command.
        public void onDoneKeyboard()
        {
            ChatWindow.this.commandAction(ChatWindow.this.okCommand, this);
        }
    };
    // The input field accepts at most 120 characters of any kind.
    this.textInput = new TextField("", "", 120, TextField.ANY);
    this.textArea = new StringItem("", "");
    this.done = false;
    this.form.append(this.textInput);
    this.form.append(this.textArea);
    this.form.addCommand(this.okCommand);
    this.form.addCommand(this.exitCommand);
    this.form.setCommandListener(this);
  }

  public void initSystemGUI()
  {
    if (this.form == null)
      System.out.println("ChatWindow fail initSystemGUI");
  }

  public void onHeaderDependentDataChanged()
  {
    String header = Chat.instance.createHeader(this.channelType);

    // The label is only reset when the header text actually differs.
    if (!this.textInput.getLabel().equals(header))
      this.textInput.setLabel(header);
  }

  public void onVisibleChatContentChanged()
  {
    this.textArea.setText(Chat.instance.createChatFlowText(this.channelType));
  }

  public int getChannelType()
  {
    return this.channelType;
  }

  public int getChannelId() {
    return this.channelId;
  }

  public void activate(int wMode, int channelType, int channelId) {
    this.channelType = channelType;
    this.channelId = channelId;
    this.isActive = true;
    this.textInput.setLabel(Chat.instance.createHeader(channelType));
    // Font face 0 and style 0 are the system face and plain style, and the size comes from
    // Com.chatFontSize.
    this.textArea.setFont(Font.getFont(0, 0, Com.chatFontSize));
    this.textArea.setText(Chat.instance.createChatFlowText(channelType));
    this.mode = wMode;
    this.textInput.setString("");
    // mainTh is told it is leaving the display before the form replaces it, and diactivate
    // reverses both steps.
    Com.mainTh.onOutFromCurrentDisplay();
    Com.display.setCurrent(form);
    // Waits until any worker left over from an earlier OK or exit clears done, then takes the flag
    // itself.
    while (this.done) {
      Thread.yield();
    }
    this.done = true;
    messSender ms = new messSender();
    // mode2 3 matches neither branch of run, so this worker only clears done again, which
    // re-enables OK and exit.
    ms.mode2 = 3;


    Thread th = new Thread(ms);
    th.start();
    Com.showCursor();
  }

  public void diactivate()
  {
    if (!this.isActive) {
      return;
    }
    if( mode != 3 )
    {
        if (GameCommons.instance.isFromGameMenu)
        {
          MenuManager.instance.closeMenu();
        }
        
    }
    else
    {
        Com.hideCursor();
    }
    Com.mainTh.onInToCurrentDisplay();
    Com.cht_Moder = false;
    Com.display.setCurrent(Com.mainTh);
    this.isActive = false;
    Chat.instance.onCloseChatWindow();
  }

  public void commandAction(Command c, Displayable s) {
    messSender ms;
    // Each command starts a worker only when none is running, and otherwise the press is dropped.
    if ((c == this.okCommand) && (!this.done)) {
      this.done = true;
      ms = new messSender();
      ms.mode2 = 1;

     
      Thread th = new Thread(ms);
      th.start();
    }

    if ((c == this.exitCommand) && (!this.done)) {
      this.done = true;
      ms = new messSender();
      ms.mode2 = 2;

      
      Thread th = new Thread(ms);
      th.start();
    }
  }

  /**
   * Runs off the UI thread. mode2 1 sends, mode2 2 exits, and any other value only clears done.
   */
  public class messSender
    implements Runnable
  {
    public int mode2 = 0;

    public messSender() {  } 

    public void run() {
      if (this.mode2 == 1) {
        // The text is read before the field is overwritten with a progress message.
        String sm = ChatWindow.this.textInput.getString();
        ChatWindow.this.textInput.setString("\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0430...");
        // Empty input is not sent, but the field is still cleared and modes 2 and 3 still close.
        if (!sm.equals("")) {
          if (ChatWindow.this.mode == 2) sm = "ADMMESS " + sm;
          Chat.instance.sendMessage(sm, ChatWindow.this.channelType, ChatWindow.this.channelId);
        }

        ChatWindow.this.textInput.setString("");
        if ((ChatWindow.this.mode == 2) || (ChatWindow.this.mode == 3)) ChatWindow.this.diactivate();
      }
      else if (this.mode2 == 2) {
        ChatWindow.this.textInput.setString("\u0412\u044b\u0445\u043e\u0434...");
        ChatWindow.this.diactivate();
      }
      // Cleared last, after any send or close, so OK and exit stay blocked until the work is
      // finished.
      ChatWindow.this.done = false;
    }
  }
}
