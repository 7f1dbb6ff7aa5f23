package com.ixleria.workspace.richtext;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * A menu with a palette of colors and an entry opening the color chooser. Choosing a color fires
 * the property change "selectedColor"; setColor only marks the current color.
 */
public class ColorChooserMenu extends JMenu {

	/**
	 * The transparent color standing for "no color".
	 */
	public static final Color NO_COLOR = new Color(0, 0, 0, 0);

	protected static final Color[] PALETTE = new Color[] { Color.black, Color.darkGray, Color.gray, Color.lightGray,
			Color.white, Color.red, Color.orange, Color.yellow, Color.green, Color.cyan, Color.blue, Color.magenta,
			Color.pink, new Color(128, 0, 0), new Color(0, 128, 0), new Color(0, 0, 128) };

	protected Color color = null;

	protected JPanel palette = null;

	public ColorChooserMenu() {
		this("Color");
	}

	public ColorChooserMenu(String text) {
		super(text);
		palette = new JPanel(new GridLayout(0, 4, 2, 2));
		palette.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		for (int i = 0; i < PALETTE.length; i++) {
			final Color swatch = PALETTE[i];
			JButton button = new JButton();
			button.setBackground(swatch);
			button.setOpaque(true);
			button.setFocusable(false);
			button.setBorder(BorderFactory.createLineBorder(Color.gray));
			button.setPreferredSize(new java.awt.Dimension(16, 16));
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					chooseColor(swatch);
				}
			});
			palette.add(button);
		}
		add(palette);
		JMenuItem more = new JMenuItem("More Colors...");
		more.setFocusable(false);
		more.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color chosen = JColorChooser.showDialog(ColorChooserMenu.this, getText(), color == null
						|| NO_COLOR.equals(color) ? Color.black : color);
				if (chosen != null)
					chooseColor(chosen);
			}
		});
		add(more);
	}

	/**
	 * Takes the color as the user's choice: marks it, closes the menu and fires "selectedColor".
	 */
	public void chooseColor(Color chosen) {
		Color old = color;
		setColor(chosen);
		setPopupMenuVisible(false);
		if (getParent() instanceof javax.swing.JPopupMenu)
			((javax.swing.JPopupMenu) getParent()).setVisible(false);
		firePropertyChange("selectedColor", chosen != null && chosen.equals(old) ? null : old, chosen);
	}

	public Color getColor() {
		return color;
	}

	/**
	 * Marks the current color without firing.
	 */
	public void setColor(Color color) {
		this.color = color;
		setIcon(color == null ? null : new ColorIcon(color));
	}

	/**
	 * A small square of a color.
	 */
	protected static class ColorIcon implements javax.swing.Icon {
		protected Color color;

		ColorIcon(Color color) {
			this.color = color;
		}

		public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {
			g.setColor(color);
			g.fillRect(x, y, 12, 12);
			g.setColor(Color.gray);
			g.drawRect(x, y, 11, 11);
		}

		public int getIconWidth() {
			return 12;
		}

		public int getIconHeight() {
			return 12;
		}
	}
}
