/*
 * Declares the only SectionKind value, SECTION_1.
 */
package app.paste.cards;

import recycler.adapter.section.SectionKind;

public enum SectionType implements SectionKind {
	SECTION_1;
}
