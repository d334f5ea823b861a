/*
 * Starts the program by building the main window and showing it; everything else runs from its
 * events.
 */
package obrera;

public class JeffProdBackup
{
        /**
	 *	Constructeur principal	
	 */
	public JeffProdBackup()
	{ }	
	
	/**
	 *	Programme principal
	 */			
        public static void main(String[] args)
	{  
            Fenetre fen = new Fenetre();
            fen.setVisible(true);
        }
}
