package com.fennenex.core.dialogs;

/**
 * The kinds of dialog that DialogBuilderImpl builds.
 */
public enum DialogType {
	BASIC
}
