package recycler.adapter.section;

/**
 * Marks the kind of a list item, such as app.paste.cards.CardType.
 */
public interface ItemKind {
}
