package com.evlaro.treetablc;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.SystemColor;

// grid properties
public class JGridProperties
{
	// default font
	public Font font = new Font("Dialog", Font.PLAIN, 12);

	// standard text color
	public Color
		textColor = Color.black;

	// standard background color
	public Color
		bgColor = Color.white;

	// header background color
	public Color
		headerBgColor = new Color(SystemColor.menu.getRGB());

	// selection color scheme
	public Color
		hlBgColor = Color.decode("#888888"),
		hlTextColor = Color.white;

	// border color
	public Color
		borderColor = Color.gray;

	// checkbox icon for state 0
	public Image icon_chk0;

	// checkbox icon for other states
	public Image icon_chk1;
	
	// sort arrows
	public Image icon_up;
	/**
	 * Like every icon field here, it stays null until assigned, since no default is set.
	 */
	public Image icon_down;
}
