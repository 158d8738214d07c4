package com.oz.mid.appl.misc;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import rig.Rig;

public class IMSelTest {
	private static final String MENU = "com.oz.mid.appl.misc.SelMenu";

	/**
	 * Fails at once if another screen is showing.
	 */
	private Object selMenu(Rig rig) {
		assertEquals(MENU, rig.current().getClass().getName());
		return rig.current();
	}

	@Test
	public void startShowsThePickerWithNothingHighlighted() {
		Rig rig = Rig.start("008.jad");
		Object menu = selMenu(rig);
		// -1 means no entry is highlighted yet.
		assertEquals(Short.valueOf((short) -1), rig.call(menu, "getIMSelIndex"));
		// the grey placeholder picture on black, with no highlight frame
		assertEquals(128 * 100, Rig.countOther(rig.paint(), 0x000000));
		rig.command("More");
		assertTrue(rig.current() instanceof Form);
		rig.command("Back");
		selMenu(rig);
		// Cancel ends the program without setting an exit address.
		rig.command("Cancel");
		assertTrue(rig.destroyed());
		assertNull(rig.get("com.sprintpcs.util.System", "exitURI"));
	}

	@Test
	public void arrowsHighlightAndWrap() {
		Rig rig = Rig.start("008.jad");
		Object menu = selMenu(rig);
		rig.key(rig.keyFor(Canvas.UP));
		assertEquals(Short.valueOf((short) 1), rig.call(menu, "getIMSelIndex"));
		assertTrue("the frame is drawn", Rig.countOther(rig.paint(), 0x404040) > rig.current().getWidth() * rig.current().getHeight() - 128 * 100);
		// Two LEFT presses from entry 1 land on entry 2, so the index wraps.
		rig.key(rig.keyFor(Canvas.LEFT));
		rig.key(rig.keyFor(Canvas.LEFT));
		assertEquals(Short.valueOf((short) 2), rig.call(menu, "getIMSelIndex"));
		rig.key(rig.keyFor(Canvas.DOWN));
		assertEquals(Short.valueOf((short) 0), rig.call(menu, "getIMSelIndex"));
	}

	@Test
	public void firstPressPicksByDirectionAndGoExitsToItsUrl() {
		Rig rig = Rig.start("008.jad");
		// With nothing highlighted, the first LEFT picks entry 0.
		rig.key(rig.keyFor(Canvas.LEFT));
		assertEquals(Short.valueOf((short) 0), rig.call(selMenu(rig), "getIMSelIndex"));
		rig.command("Go");
		assertTrue(rig.destroyed());
		assertEquals("http://localhost/aol", rig.get("com.sprintpcs.util.System", "exitURI"));

		// A fresh start, so RIGHT again meets nothing highlighted.
		rig = Rig.start("008.jad");
		rig.key(rig.keyFor(Canvas.RIGHT));
		rig.key(rig.keyFor(Canvas.FIRE));
		assertTrue(rig.destroyed());
		assertEquals("http://localhost/yahoo", rig.get("com.sprintpcs.util.System", "exitURI"));
	}
}
