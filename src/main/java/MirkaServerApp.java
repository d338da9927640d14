/*
 * Starts a Mirka server from the command line and can also show a small window whose single button
 * shuts it down. main reads the arguments as a small state machine and picks one of four
 * MirkaServer constructors, depending on whether a file and a port were given. It can then build
 * the window around that same server before calling bez() on it. The window keeps the server
 * instance so its button handler can call zastav() and end the process.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import solnobex.mirka.MirkaServer;
import solnobex.mirka.MirkaVersion;

//**************************************************************************************************
//
//  MirkaServerApp() - výkonná aplikace pro Mirka server
//
//**************************************************************************************************
public class MirkaServerApp extends Frame implements ActionListener
{
  private Button    cudlik;           		//tlačítko pro zastavení
  private MirkaServer     server;     //server

  //-----------------------------------------------------------------------------------------------
  //  MirkaServerApp() - konstruktor
  //-----------------------------------------------------------------------------------------------
  public MirkaServerApp(MirkaServer mirkaserver)
  {
    // The version string from MirkaVersion is shown in the title bar.
    super("Mirka server ("+MirkaVersion.Verze()+")");
    // The icon path is a plain file name, so it is resolved relative to the process working
    // directory.
    setIconImage(Toolkit.getDefaultToolkit().getImage("icons/mirka.gif"));
    cudlik=new Button("Zastavit server");
    cudlik.setBackground(Color.red);
    cudlik.setForeground(Color.white);
    // The frame itself handles the click, and actionPerformed checks the event source against this
    // button.
    cudlik.addActionListener(this);
    add(cudlik);
    // Kept so the button handler can stop the same server instance that main starts.
    server=mirkaserver;
  }
  //-----------------------------------------------------------------------------------------------
  //  actionPerformed() -- obsluha události
  //-----------------------------------------------------------------------------------------------
  public void actionPerformed(ActionEvent aae)
  {
    if (aae.getSource()==cudlik)
    {
      // Stops the server before tearing down the window. System.exit then ends the JVM, which also
      // ends main even if it is still inside bez().
      server.zastav();
      setVisible(false);
      dispose();
      System.exit(0);
    }
  }
  //-----------------------------------------------------------------------------------------------
  //  main() -- hlavní program
  //-----------------------------------------------------------------------------------------------
  public static void main(String arg[])
  {
    // Parser state: 0 expects an option or stop, 1 means the next argument is the port, and 2
    // means it is the file.
    int poc=0;
    int port=-1;
    // Cleared by stop or -? so that no server is started once the arguments are read.
    boolean cont=true;
    boolean gui=false;
    File file=null;
    
    //zpracování argumentů
    for (int i=0;i<arg.length;i++) 
    {
      switch (poc)
      {
        case 0:
          // stop asks a running server to halt through the static szastav() and suppresses
          // starting a new one. Later arguments are still parsed.
          if (arg[i].equals("stop")) 
          {
            MirkaServer.szastav();
            cont=false;
          }
          else 
          {
            if (arg[i].equals("-p"))
            { poc=1; }
            else
            {
              if (arg[i].equals("-f"))
              { poc=2; }
              else
              {
                if (arg[i].equals("-g"))
                {
                  gui=true;
                }
                else 
                {
                  if (arg[i].equals("-?"))
                  {
                    System.out.println("Mirka server, version "+MirkaVersion.Verze());
                    System.out.println("usage:jar -jar mirkad.jar [options] [stop]");
                    System.out.println("-? this help");
                    System.out.println("-f file : mnbs file");
                    System.out.println("-p port");
                    System.out.println("-g displays graphical user inteface");
                    cont=false;
                  }
                }
              }
            }
          }
          break;
        case 1:
          // A non-numeric port falls back to -1, which later selects a constructor without a port.
          // For example, -p abc behaves like no -p at all.
          try { port=Integer.parseInt(arg[i]); }
          catch (NumberFormatException nfe) { port=-1; };
          poc=0;
          break;
        case 2:
          file=new File(arg[i]);
          poc=0;
          break;
        }
      }

      if (cont)
      {
        try
        {
          MirkaServer ms=null;
          
          // Four combinations: file and port, file only, port only, or neither. A port counts only
          // when it is 0 or more.
          if (file!=null)
          {
            if (port>=0)
            { ms=new MirkaServer(file,port); }
            else
            { ms=new MirkaServer(file); }
          }
          else
          {
            if (port>=0)
            { ms=new MirkaServer(port); }
            else
            { ms=new MirkaServer(); }
          }
          // The window is shown before bez() is called, so its stop button is available while the
          // server runs.
          if (gui)
          {
            MirkaServerApp msa=new MirkaServerApp(ms);
            msa.pack();
            msa.setVisible(true);
          }
          ms.bez();
        }
        catch (IOException ioe)
        {
          // An IOException from construction or from bez() is reported with the port, which prints
          // -1 when none was given, and the process exits with status 1.
          System.out.println("Chyba pri vytvareni serveru na portu "+port+".");
          System.exit(1);
        };
      }

    // Reached after bez() returns or when stop or -? suppressed startup; exits with status 0.
    System.exit(0);
  }
}
