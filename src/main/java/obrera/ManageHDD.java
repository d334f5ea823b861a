package obrera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mirror thread. It copies new or changed files from src to dst, deletes dst files that are absent
 * from src, then removes empty dst folders.
 */
public class ManageHDD extends Thread
{
    private String pathSRC0;
    private String pathDST0;
    private long nbfilesSRC;
    private long cptPourcent;
    private long nbCopie;
    private long nbSuppFiles;
    private long nbSuppDir;
    private Fenetre parentFen;
    private HDD src;
    private HDD dst;

    /*
     *  PUBLIQUES
     */
    public ManageHDD(HDD dirSource, HDD dirDest, Fenetre fen)
    {
        // Attributes
        src = dirSource;
        dst = dirDest;

        // Other
        parentFen = fen;
        nbCopie = 0;
        cptPourcent = 0;
        nbSuppFiles = 0;
        nbSuppDir = 0;
        // Filtre les path en enlevant le "/" final pour éviter de perturber l'expression reguliere
        pathSRC0 = dirSource.getPath().replaceAll("\\\\", "/");
        int index = pathSRC0.lastIndexOf('/');
        if (index == (pathSRC0.length()-1) ) pathSRC0 = pathSRC0.substring(0, index);
        pathDST0 = dirDest.getPath().replaceAll("\\\\", "/");
        index = pathDST0.lastIndexOf('/');
        if ( index == (pathDST0.length()-1) ) pathDST0 = pathDST0.substring(0, index);
        // The source file count from the last scan becomes the 100% mark for the progress line.
        // It is at least 1, since files may have been added to a folder scanned empty.
        nbfilesSRC = Math.max(dirSource.getNbFiles(), 1);
    }

    @Override
    public void run()
    {
        MyTimer t = new MyTimer();
        cptPourcent = 0;
        nbCopie = 0;

        // On fige
        parentFen.freezeAppli();

        t.start();

        // COPIE
        parentFen.lbl03.setText("Copie des nouveaux fichiers..."); // INFO
        try
        {
            copie(src, dst);
            sleep(50);
        }
        catch(InterruptedException ex){}
        parentFen.lbl03.setText("Copie des nouveaux fichiers..."+ nbCopie +" fichier(s) copié(s)"); // INFO

        // SUPRESSION DES FICHIERS
        parentFen.lbl04.setText("Suppression des fichiers obsolètes dans DESTINATION..."); // INFO
        try
        {
            supprOldFiles(new File(pathDST0));
            sleep(50);
        }
        catch(InterruptedException ex){}
        parentFen.lbl04.setText("Suppression des fichiers obsolètes dans DESTINATION..."+ nbSuppFiles +" fichier(s) supprimés(s)"); // INFO

        // SUPRESSION DES DOSSIERS VIDES
        parentFen.lbl05.setText("Suppression des dossiers vides dans DESTINATION..."); // INFO
        try
        {
            supprOldDir(new File(pathDST0));
            sleep(50);
        }
        catch(InterruptedException ex){}
        parentFen.lbl05.setText("Suppression des dossiers vides dans DESTINATION..."+ nbSuppDir +" dossier(s) vide(s) supprimé(s)"); // INFO

        t.stop();
        parentFen.lbl06.setText("DUREE : "+ t.getDuree()); // INFO

        // On defige
        parentFen.unFreezeAppli();
    }

    // Copie recursive de SOURCE vers DESTINATION
    public void copie(HDD dirSource, HDD dirDest)
    {
        // Scan des fichiers
        File folder = new File(dirSource.getPath());
        File[] files = folder.listFiles();
        if (files == null)
        {
            // INFO
            parentFen.zoneTexte.append("ERREUR DE LECTURE : "+ folder.getPath() +"\r\n");
            return;
        }

        String nomficSRC;
        String nomficDST;

        for (File fileEntry : files)
        {
            // Filtre les separateurs de fichier (uniforise) SOUS WINDOWS
            nomficSRC = fileEntry.getPath().replaceAll("\\\\", "/");			

            // Remplace le path 0 SRC par path 0 DST
            nomficDST = nomficSRC.replaceAll("^"+ Pattern.quote(pathSRC0), Matcher.quoteReplacement(pathDST0));

            // Exclusions always come from the top-level src, because the recursive HDD objects
            // carry none. They are tested against the unconverted path.
            if (src.myInArray(fileEntry.getPath(), src.getExclude()) )
            {
                parentFen.zoneTexte.append("SKIP : "+ nomficSRC +"\r\n");// INFO
            }
            else if (fileEntry.isDirectory()) // Si c'est un DIR
            {
                // These HDD objects only carry paths for the recursion and are never started.
                HDD tmpSRC = new HDD(nomficSRC, parentFen, "SOURCE");
                HDD tmpDST = new HDD(nomficDST, parentFen, "DESTINATION");                    
                copie(tmpSRC, tmpDST); // Copie recursive
            }
            else // FICHIER
            {
                cptPourcent++;

                // Integer percentage, e.g. 250 of 1000 files gives 25. It can pass 100 if files
                // were added after the scan.
                parentFen.lblInfo.setText(Math.round((cptPourcent*100)/nbfilesSRC) +"% "+nomficSRC+"\r");// INFO                    

                File fileTmp = new File(nomficDST);
                if ( fileTmp.exists() ) // Le fichier existe dans DST
                {
                    long dateSrc = fileEntry.lastModified();// en ms
                    long dateDst = fileTmp.lastModified();
                    // Any difference in modification time, in either direction, triggers a recopy;
                    // only equal times are skipped. COPY_ATTRIBUTES keeps the source time, so an
                    // unchanged file is skipped on the next run.
                    if (dateSrc > dateDst) // SRC plus jeune que DST
                    {
                        //MISE A JOUR DST
                        copyStats(new File(nomficSRC), new File(nomficDST));
                    } // SRC plus vieux
                    else if (dateSrc < dateDst)
                    {
                        //MISE A JOUR AUSSI DST
                        copyStats(new File(nomficSRC), new File(nomficDST));
                    } // Si les 2 fichiers sont aussi jeune, ne rien faire
                }
                else // Le fichier n'existe pas
                {
                    // Creer repertoire si absent
                    File dossierDST = fileTmp.getParentFile();
                    // Parent folders are created first, since Files.copy does not create them.
                    // Empty source folders are never recreated.
                    if (!dossierDST.isDirectory())
                    {
                            dossierDST.mkdirs();
                    }
                    //Copier fichier SRC dans DST
                    copyStats(new File(nomficSRC), new File(nomficDST));
                }
            }
        }
    }

    private void copyStats(File sourceFile, File destFile)
    {
        // Only a copy that succeeds is counted; a failed one is logged as an error.
        parentFen.zoneTexte.append("Copie : "+ sourceFile.getPath() +" > "+ destFile.getPath() +"\r\n");// INFO
        try
        {
            copyFile(sourceFile, destFile);
            nbCopie++;
        }
        catch(IOException e)
        {
            parentFen.zoneTexte.append("ERREUR DE COPIE : "+ sourceFile.getPath() +"\r\n");// INFO
            e.printStackTrace();
        }
    }

    /**
     * REPLACE_EXISTING allows overwriting. COPY_ATTRIBUTES keeps the last-modified time that copie
     * compares. Errors go up to copyStats, which logs and prints them.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException
    {
        // On fait une copie exacte
        StandardCopyOption[] opts = new StandardCopyOption[2];
        opts[0] = StandardCopyOption.REPLACE_EXISTING;// Ecrase si existe deja
        opts[1] = StandardCopyOption.COPY_ATTRIBUTES;// Conserve dates, tags
        Files.copy(sourceFile.toPath(), destFile.toPath(), opts);
    }

    // Suppression des fichiers obsoletes
    public void supprOldFiles(File dst)
    {
        // Scan des fichiers
        File[] files = dst.listFiles();
        if (files == null)
        {
            // INFO
            parentFen.zoneTexte.append("ERREUR DE LECTURE : "+ dst.getPath() +"\r\n");
            return;
        }

        File srcTmp;
        String nomficSRC;
        String nomficDST;

        for (File fileEntry : files)
        {
            // Only files are deleted here; folders are only descended. A file survives if its
            // mapped source path exists, and only a delete that succeeds is counted and logged.
            if ( fileEntry.isDirectory() )
            {
                supprOldFiles(fileEntry);
            }
            else
            {
                // Filtre les separateurs de fichier (uniforise) SOUS WINDOWS
                nomficDST = fileEntry.getPath().replaceAll("\\\\", "/");

                // Remplace le path 0 DST par path 0 SRC
                nomficSRC = nomficDST.replaceAll("^"+ Pattern.quote(pathDST0), Matcher.quoteReplacement(pathSRC0));

                srcTmp = new File(nomficSRC);
                if ( !srcTmp.exists() && fileEntry.delete() )
                {
                    // SUPPRESSION DU FICHIER DST
                    nbSuppFiles++;
                    parentFen.zoneTexte.append("Supp : "+ nomficDST +"\r\n");// INFO
                }
            }
        }
    }

    // Suppression des dossiers vides
    public void supprOldDir(File dst)
    {
        // Scan des fichiers
        File[] files = dst.listFiles();
        if (files == null)
        {
            // INFO
            parentFen.zoneTexte.append("ERREUR DE LECTURE : "+ dst.getPath() +"\r\n");
            return;
        }

        for (File fileEntry : files)
        {			
            if ( fileEntry.isDirectory() )
            {
                // Children are handled first, so a folder holding only empty folders is emptied
                // and removed in the same pass. The root pathDST0 itself is never removed.
                supprOldDir(fileEntry);

                // Suppression du repertoire DST
                if ( isDirEmpty(fileEntry) && fileEntry.delete() )
                {
                    parentFen.zoneTexte.append("Supp : "+ fileEntry.getPath() +"\r\n");// INFO
                    nbSuppDir++;
                }
            }
        }
    }

    public boolean isDirEmpty(File fic)
    {
        // A non-directory, or a folder that cannot be listed, counts as not empty.
        if ( !fic.isDirectory() ) return false;
        
        String[] files = fic.list();
        if( files == null || files.length > 0 )
        {
                return false;
        } 
        
        return true;
    }
}
