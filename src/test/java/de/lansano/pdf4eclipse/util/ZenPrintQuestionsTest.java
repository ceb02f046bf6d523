/*
 * For each of the three ZenPrint questions, clicks each of its two buttons by label and also
 * leaves the dialog without a click. The int returned must be the button's position, 0 or 1, or 2
 * when no button was clicked.
 */
package de.lansano.pdf4eclipse.util;

import static org.junit.Assert.assertEquals;

import de.lansano.pdf4eclipse.tests.Fixture;
import de.lansano.pdf4eclipse.tests.UI;

import java.util.function.IntSupplier;

import org.eclipse.swt.widgets.Button;
import org.junit.Test;

public class ZenPrintQuestionsTest {

	@Test
	public void eachQuestionReturnsTheButtonChosenAndTwoWhenClosed() {
		String[] titles = { ZenPrint.MSG_TITLE, ZenPrint.PAPER_SIZE_TITLE, ZenPrint.NO_PHOTO_TITLE };
		String[][] buttons = { { ZenPrint.BTN_MY_PRINTER, ZenPrint.BTN_PROFESSIONAL_BOOK }, { ZenPrint.BTN_YES, ZenPrint.BTN_NO },
				{ "Yes", "No" } };
		IntSupplier[] questions = { ZenPrint::displayZenMessage, ZenPrint::displayZenPaperSizeMessage, ZenPrint::displayNoPhotoMessage };
		for (int question = 0; question < questions.length; question++) {
			// button 2: the dialog is closed without an answer
			for (int button = 0; button <= 2; button++) {
				// A null label for index 2 makes the handler click nothing, which is the
				// closed-without-answer case.
				String label = button < 2 ? buttons[question][button] : null;
				int[] answer = new int[1];
				IntSupplier ask = questions[question];
				Fixture.work(titles[question], shell -> {
					if (label != null) {
						UI.click(UI.find(shell, Button.class, label));
					}
				}, () -> answer[0] = ask.getAsInt());
				// The assertion message names the question and the button, so a failure shows
				// which pair went wrong.
				assertEquals(titles[question] + " " + label, button, answer[0]);
			}
		}
	}
}
