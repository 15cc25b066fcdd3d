package recycler.adapter.section;

/**
 * Marks a section of a sectioned list, such as app.paste.cards.SectionType.
 */
public interface SectionKind {
}
