package obrera;

import java.io.File;

/**
 * Holds one folder path and, when run as a thread, counts the files and subfolders beneath it.
 * Excluded paths are skipped, and the totals are shown in the window.
 */
public class HDD extends Thread
{
	private String dirPath;
        private String srcOuDst;
	private long nbFiles;
	private long nbDir;
        private String[] tabExclure;
        private Fenetre parentFen;
        /**
         * Four spinner frames, cycled by hourGlassIndex, which wraps at 4.
         */
        private final String hourGlass[] = {"/", "-", "\\", "|"};
        private int hourGlassIndex;
	
	/*
	 * PUBLIQUES
	 */
	// Constructeur
	public HDD(String dirchemin, Fenetre fen, String srcdst)
	{
            parentFen = fen;
            this.srcOuDst = srcdst;
            setPath(dirchemin);
            // Defaults to no exclusions so myInArray always has an array to loop over.
            String[] noExclude = new String[0];
            setExclude(noExclude);
            nbFiles = 0;
            nbDir = 0;
            hourGlassIndex = 0;
	}
	
	// Analyse le contenu du dossier
	@Override
        public void run()
	{
            // With an empty path the thread ends without freezing the window.
            if (dirPath.equals("")) return;
            nbFiles = 0;
            nbDir = 0;
            hourGlassIndex = 0;
            // Analyse des fichiers
            File folder = new File(dirPath);
            parentFen.freezeAppli();
            try
            {
                analyse(folder);
                sleep(50);
            }
            catch(InterruptedException ex)
            {}
            // Only the exact value "SOURCE" writes lbl01. Any other value writes lbl02.
            if (srcOuDst.equals("SOURCE"))
            {
                parentFen.lbl01.setText(srcOuDst +" : "+ getPath() +", "+ getNbDir() +" dossiers, "+ getNbFiles() +" fichiers"); // INFO
            }
            else
            {
                parentFen.lbl02.setText(srcOuDst +" : "+ getPath() +", "+ getNbDir() +" dossiers, "+ getNbFiles() +" fichiers"); // INFO
            }
            parentFen.lblInfo.setText(""); // INFO
            parentFen.unFreezeAppli();
	}

	// Analyse recursive du dossier
	private void analyse(File folder)
	{
            // listFiles returns null when the folder cannot be listed. That folder is logged and
            // its contents are left uncounted.
            File[] files = folder.listFiles();
            if (files == null)
            {
                parentFen.zoneTexte.append("ERREUR DE LECTURE : "+ folder.getPath() +"\r\n");
                return;
            }
            for (File fileEntry : files)
            {            
                // En exclusion ?
                if ( myInArray(fileEntry.getPath(), tabExclure) )
                {
                    parentFen.zoneTexte.append("SKIP "+ fileEntry.getPath() +"\r\n");// INFO
                }
                else if (fileEntry.isDirectory()) // Si c'est un DIR
                {
                    // Only subfolders are counted; the root folder itself is not.
                    nbDir++;
                    analyse(fileEntry); // Analyse recursive
                }
                else // sinon c'est un FICHIER
                {
                    nbFiles++;
                    // The spinner advances once per 3000 files, e.g. at 3000, 6000 and 9000.
                    if ( (nbFiles%3000) == 0 ) // Tous les 3000 fichiers, on fait tourner le sablier
                    {
                        parentFen.lblInfo.setText("Analyse en cours... "+ hourGlass[hourGlassIndex]);// INFO
                        hourGlassIndex++;
                        if (hourGlassIndex == hourGlass.length) hourGlassIndex = 0;
                    }
                }
            }
	}

	// Methode pour modifier le chemin du dossier
	public void setPath(String dirchemin)
	{
		dirPath = dirchemin;
	}

	// Methode pour avoir le chemin du dossier
	public String getPath()
	{
		return dirPath;
	}

	// Methode pour voir si un nom est dans un tableau
	public boolean myInArray(String file, String[] tableau)
	{
		// Returns true if any entry is a case-insensitive substring of the path. An empty array
		// gives false.
		boolean r = false;

		for(String s: tableau)
		{
			if ( file.toLowerCase().contains(s.toLowerCase()) ) r = true;
		}

		return r;
	}

	// Methode pour avoir nb fichier
	public long getNbFiles()
	{
		return nbFiles;
	}

	// Methode pour avoir nb dossiers
	public long getNbDir()
	{
		return nbDir;
	}

	// Methode pour définir les exclusions
	public void setExclude(String[] tableau)
	{
		tabExclure = tableau;
	}

	// Methode pour récupérer le tableau d'exclusions
	public String[] getExclude() { return tabExclure; }
}
