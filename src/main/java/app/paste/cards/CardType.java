/*
 * Names the item kinds that card classes hand to BaseItem; two download card classes share
 * DOWNLOAD_CONTENT.
 */
package app.paste.cards;

import recycler.adapter.section.ItemKind;

public enum CardType implements ItemKind {
	SEARCH_RESULT_CONTENT,
	SEARCH_RESULT_USER,

	MYPASTE_AD,

	SEARCH_RESULT_AD,

	TRENDING_AD,

	RECENT,
	RECENT_AD,
	TRENDING_CONTENT,

	DOWNLOAD_CONTENT,
	DOWNLOAD_AD,
	MYPASTE,
	MYPASTE_ALL,
	MYPASTE_ALL_AD,
	SAVEDUSER,
	SAVED_USER_AD,
	FREECARD;
}
