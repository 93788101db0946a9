/*
 * Shows a Category by name; the second test compares an item with state's value each time it runs.
 */
package categories

import domain.Category
import kotlinx.coroutines.flow.MutableStateFlow
import presenters.TextPresenter

class CategoryPresenter(state: MutableStateFlow<Category?>) : TextPresenter({ (it as Category).name }, { it == state.value })
