/*
 * Runs HDD's folder analysis synchronously through run() against a Fenetre that is never shown. It
 * then reads the label chosen by the role name and the log in the text area, checking that
 * excluded names are skipped regardless of case and that a missing or empty path is reported or
 * ignored.
 */
package obrera;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HDDTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Fenetre fen = new Fenetre();

	@Test
	public void exclusionsSautees() throws Exception
	{
		File d = tmp.newFolder();
		new File(d, "Cache").mkdir();
		new File(d, "Cache/x.txt").createNewFile();
		new File(d, "garde").mkdir();
		new File(d, "garde/f.txt").createNewFile();
		new File(d, "notes.cache.txt").createNewFile();
		new File(d, "ok.txt").createNewFile();
		HDD h = new HDD(d.getPath(), fen, "SOURCE");
		// "CACHE" skips both the directory Cache and the file notes.cache.txt, so matching ignores
		// case and works on part of a name. Only garde, garde/f.txt and ok.txt count: 1 dossier, 2
		// fichiers.
		h.setExclude(new String[] {"CACHE"});
		h.run();
		assertEquals("SOURCE : " + d + ", 1 dossiers, 2 fichiers", fen.lbl01.getText());
		assertTrue(fen.zoneTexte.getText().contains("SKIP " + new File(d, "Cache") + "\r\n"));
		assertTrue(fen.zoneTexte.getText().contains("SKIP " + new File(d, "notes.cache.txt") + "\r\n"));
	}

	@Test
	public void dossierIlliblePuisCheminVide() throws Exception
	{
		File absent = new File(tmp.getRoot(), "absent");
		new HDD(absent.getPath(), fen, "DESTINATION").run();
		// A missing folder logs one read-error line and reports zero counts.
		assertEquals("ERREUR DE LECTURE : " + absent + "\r\n", fen.zoneTexte.getText());
		assertEquals("DESTINATION : " + absent + ", 0 dossiers, 0 fichiers", fen.lbl02.getText());

		String avant = fen.lbl01.getText();
		new HDD("", fen, "SOURCE").run();
		// An empty path leaves lbl01 unchanged.
		assertEquals(avant, fen.lbl01.getText());
	}
}
