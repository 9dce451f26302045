/*
 * Three alignment choices for the dialog UI: start, center and end.
 */
package lib.dialogs.ui;

public enum Alignment {
    START, CENTER, END
}
