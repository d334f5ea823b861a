package obrera;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

import org.junit.After;
import org.junit.Test;

/**
 * Chaque job de la fenetre, lance comme le fait JeffProdBackup.main.
 */
public class FenetreTest
{
	private Fenetre fen;

	@After
	public void fermer()
	{
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	// Ouvre la fenetre comme le programme
	private Fenetre ouvrir()
	{
		JeffProdBackup.main(new String[0]);
		for (Frame f : Frame.getFrames())
		{
			if (f instanceof Fenetre && f.isShowing()) return (Fenetre) f;
		}
		throw new AssertionError("Aucune fenetre");
	}

	// Tous les boutons et items de menu sous c
	private static void boutons(Component c, List<AbstractButton> liste)
	{
		if (c instanceof AbstractButton) liste.add((AbstractButton) c);
		Component[] fils = (c instanceof JMenu) ? ((JMenu) c).getMenuComponents() : ((Container) c).getComponents();
		for (Component f : fils) boutons(f, liste);
	}

	@Test
	public void demarrage()
	{
		fen = ouvrir();
		assertEquals("ObreRa - Backup tool by @ExampleDev", fen.getTitle());
		assertNotNull(fen.getIconImage());
		List<AbstractButton> liste = new ArrayList<>();
		boutons(fen.getContentPane(), liste);
		List<String> textes = new ArrayList<>();
		for (AbstractButton b : liste) textes.add(b.getText());
		assertTrue(textes.containsAll(List.of("Select SOURCE...", "Select DEST...", "GO >>")));
	}
}
