/*
 * Drives the gallery screens under Robolectric against a stub server and the seeded database: the
 * categories page, a category's grid, the sort dialog, the paging bar, and the favourites and
 * downloads pages with their selection mode. Each test either hosts a fragment in a bare
 * AppCompatActivity or starts CategoryActivity with a CategoryEntity extra. It then waits for the
 * grid adapter's list to settle and clicks laid-out item views. Finally it checks the started
 * intents, the stored preferences and the view-model state. setUp starts the server and waits for
 * the seed before any fragment reads the database, and tearDown stops the server and resets the
 * singletons.
 */
package app.ui

import adapters.ImageAdapter
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.wallpaper.db.AppDatabase
import app.wallpaper.db.CategoryEntity
import app.wallpaper.db.ImageEntity
import app.wallpaper.db.SettingsStore
import com.lanberia.app.wallpaper.activity.CategoryActivity
import com.lanberia.app.wallpaper.activity.PreviewActivity
import com.lanberia.app.wallpaper.activity.VideoPreviewActivity
import com.lanberia.app.wallpaper.newyear.R
import model.PageInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.StubServerRule
import testsupport.io
import testsupport.resetSingletons
import testsupport.waitForSeed
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class GalleryPagesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: StubServerRule
    /**
     * These are getters rather than stored values, so every read asks getInstance for the current
     * singleton instead of keeping one captured before setUp.
     */
    private val db get() = AppDatabase.getInstance(app)
    private val dao get() = db.appDatabase.imageDao()
    private val prefs get() = SettingsStore.getInstance(app).preferences

    @Before
    fun setUp() {
        server = StubServerRule()
        waitForSeed(app)
    }

    @After
    fun tearDown() {
        server.stop()
        resetSingletons()
    }

    /**
     * The fragment is added to android.R.id.content with commitNow, so its view exists when this
     * returns; the auto-selection argument has to be set before the fragment is attached.
     */
    private fun <F : Fragment> host(fragment: F, autoSelection: Boolean = false): F {
        if (autoSelection) fragment.arguments = Bundle().apply { putBoolean("key_auto_selection", true) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * The CategoryEntity is built from the name alone, with name.hashCode() as its id and
     * name.uppercase() as its last field; the controller is returned so a test can pause and
     * resume the activity.
     */
    private fun openCategory(name: String) = Robolectric.buildActivity(CategoryActivity::class.java,
        Intent(app, CategoryActivity::class.java).putExtra("key_category", CategoryEntity(name, name.hashCode(), "", name.uppercase()))).setup()

    /**
     * grid assumes the category fragment is the activity's first fragment, and pages assumes the
     * paging bar is the first child fragment of that grid.
     */
    private fun grid(activity: CategoryActivity) = activity.supportFragmentManager.fragments[0] as CategoryFragment
    /**
     * Ids come from the adapter's currentList, so they show what the grid displays once a diff has
     * been applied, not what the database holds.
     */
    private fun images(f: GalleryFragment) = (f.binding().recyclerView.adapter as ImageAdapter).currentList.map { it.id }
    private fun pages(f: CategoryFragment) = f.childFragmentManager.fragments[0] as AppDialog

    /** The item view at position, laid out, marked loaded like the thumbnail listener does. */
    private fun item(f: GalleryFragment, position: Int): View {
        val rv: RecyclerView = f.binding().recyclerView
        // Robolectric runs no layout pass by itself, so no view holders exist until the list is
        // measured and laid out; a position outside the 1080x1920 area would still have no holder
        // and fail on the !!.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView.apply { if (tag == null) tag = "loaded" }
    }

    @Test
    fun categoriesPageOpensCategoryWithItsGrid() {
        val page = host(CategoriesFragment())
        // The seed provides three categories.
        waitUntil { page.binding().recyclerView.adapter!!.itemCount == 3 }
        val cell = item(page, 0)
        assertEquals("Fireworks", cell.findViewById<TextView>(R.id.category_title).text)
        // The second click must start nothing further, as the following null check shows: a double
        // tap opens the category only once.
        cell.performClick()
        cell.performClick()
        val started = shadowOf(page.requireActivity()).nextStartedActivity
        assertEquals(CategoryActivity::class.java.name, started.component!!.className)
        assertNull(shadowOf(page.requireActivity()).nextStartedActivity)

        // The recorded intent is replayed, so the activity gets exactly the extras the categories
        // page put in.
        val activity = Robolectric.buildActivity(CategoryActivity::class.java, started).setup().get()
        assertEquals("Fireworks", activity.binding.toolbar.title)
        val fragment = grid(activity)
        // The tag is "CategoryFragment_" plus the category name, which is lower case here while
        // the toolbar title is "Fireworks".
        assertEquals("CategoryFragment_fireworks", fragment.tag)
        // The grid lists the newest image first: 1003, 1002, 1001.
        waitUntil { images(fragment) == listOf("1003", "1002", "1001") }
    }

    @Test
    fun gridTapOpensImageOrVideoPreview() {
        val controller = openCategory("greetings")
        val fragment = grid(controller.get())
        waitUntil { images(fragment).size == 2 }
        for (position in 0..1) {
            item(fragment, position).performClick()
            val started = shadowOf(controller.get()).nextStartedActivity
            // The preview intent carries the tapped ImageEntity, and its isVideo decides between
            // the video preview and the image preview.
            val image = started.getParcelableExtra<ImageEntity>("key_image")!!
            assertEquals(images(fragment)[position], image.id)
            val expected = if (image.isVideo) VideoPreviewActivity::class.java else PreviewActivity::class.java
            assertEquals(expected.name, started.component!!.className)
            // The default passed is true, so a false result can only come from the intent itself.
            assertEquals(false, started.getBooleanExtra("key_allow_animation", true))
            controller.pause().resume() // back from the preview
        }
        // After two round trips through pause and resume, the grid still holds both greetings
        // items, whatever their order.
        assertEquals(setOf("3001", "3002"), images(fragment).toSet())
    }

    @Test
    fun sortChoiceIsStoredAndReloadsTheGrid() {
        // 1001 is starred before the grid opens, so only a sort by starred can move it first.
        io { dao.updateImageStarred("1001", true, System.currentTimeMillis()) }
        val fragment = grid(openCategory("fireworks").get())
        waitUntil { images(fragment) == listOf("1003", "1002", "1001") }
        val bar = pages(fragment)
        assertEquals(app.getColor(R.color.color_primary), (bar.binding.sortButton as TextView).currentTextColor)
        bar.binding.sortButton.performClick()
        waitUntil { bar.childFragmentManager.fragments.isNotEmpty() }
        val dialog = bar.childFragmentManager.fragments[0] as SortOptionDialog
        // With paging off, the sort_all option is offered; the paged test below expects it hidden.
        assertEquals(View.VISIBLE, dialog.requireView().findViewById<View>(R.id.sort_all).visibility)
        dialog.requireView().findViewById<View>(R.id.sort_top).performClick()
        // Choosing sort_top stores 3, and sortState becomes (3, 0), read as the sort mode followed
        // by the zero-based page.
        assertEquals(3, prefs.getInt("key_sort_by", 0))
        assertEquals(Pair(3, 0), fragment.viewModel.sortState.value)
        // 1001 is the oldest image but the only starred one, so it moves to the front.
        waitUntil { images(fragment).first() == "1001" }
    }

    @Test
    fun pagesHold198ImagesAndStopAtTheEnds() {
        // Pagination is switched on before the grid opens, so the first load is already paged.
        prefs.edit().putBoolean("key_pagination", true).commit()
        // 200 images with ids 5001 to 5200, times 1 to 200, all in category "bulk".
        val bulk = (1..200).map { ImageEntity(id = (5000 + it).toString(), path = "p$it.png", categoryId = "bulk", time = it.toLong()) }
        io { db.syncImages(bulk.toMutableList(), mutableListOf(), mutableListOf()) }
        val fragment = grid(openCategory("bulk").get())
        val bar = pages(fragment)
        // A page holds 198 images, so 200 images give two pages: 198 on page 1 and 2 on page 2.
        waitUntil { images(fragment).size == 198 && (bar.pageAdapter.getItem(0) as PageInfo).totalPages == 2 }
        // Each triple is the button, the expected 1-based page and the expected list size.
        // Pressing next twice shows it stays on the last page, and pressing previous twice shows
        // it stays on page 1; sortState's second value is the page minus one.
        for ((button, page, size) in listOf(Triple(bar.binding.nextButton, 2, 2), Triple(bar.binding.nextButton, 2, 2),
                Triple(bar.binding.previousButton, 1, 198), Triple(bar.binding.previousButton, 1, 198))) {
            button.performClick()
            assertEquals(page, bar.pageAdapter.page)
            assertEquals(page - 1, fragment.viewModel.sortState.value!!.second)
            waitUntil { images(fragment).size == size }
        }
        bar.binding.sortButton.performClick()
        waitUntil { bar.childFragmentManager.fragments.isNotEmpty() }
        val dialog = bar.childFragmentManager.fragments[0] as SortOptionDialog
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.sort_all).visibility)
    }

    @Test
    fun turningPagesOnSwitchesSortModeOneToTwo() {
        // Sort mode 1 is stored while paging is off.
        prefs.edit().putInt("key_sort_by", 1).commit()
        val fragment = grid(openCategory("snow").get())
        assertEquals(Pair(1, 0), fragment.viewModel.sortState.value)
        // With paging off, the next button is hidden.
        assertEquals(View.GONE, pages(fragment).binding.nextButton.visibility)
        prefs.edit().putBoolean("key_pagination", true).commit()
        // Turning the preference on while the grid is open remaps mode 1 to 2 in sortState and in
        // storage and shows the paging buttons, with no click involved.
        assertEquals(Pair(2, 0), fragment.viewModel.sortState.value)
        assertEquals(2, prefs.getInt("key_sort_by", 0))
        assertEquals(View.VISIBLE, pages(fragment).binding.nextButton.visibility)
    }

    /**
     * Requires exactly two ids: a long click on item 0 enters selection mode and selects it, and a
     * click on item 1 adds the second.
     */
    private fun selectAllAndDelete(page: SelectionPageFragment, ids: List<String>, remaining: () -> List<ImageEntity>) {
        waitUntil { images(page).toSet() == ids.toSet() }
        item(page, 0).performLongClick()
        assertEquals(true, page.viewModel.selectionMode.value)
        item(page, 1).performClick()
        assertEquals(ids.toSet(), page.viewModel.selectedItems.keys)
        // The delete action is looked up in the activity's views, not the fragment's.
        page.requireActivity().findViewById<View>(R.id.action_delete).performClick()
        // Once the deletion ends, selection mode must be off and the list empty; the callback then
        // confirms on the io thread that nothing with the page's flag is left.
        waitUntil { page.viewModel.selectionMode.value == false && images(page).isEmpty() }
        assertTrue(io(remaining).isEmpty())
        assertTrue(page.viewModel.selectedItems.isEmpty())
        // The delete action must be gone or hidden once selection mode ends.
        assertNull(page.requireActivity().findViewById<View>(R.id.action_delete)?.takeIf { it.isShown })
    }

    @Test
    fun favoritesAndDownloadsSelectAndDelete() {
        // The starred and downloaded sets don't overlap, so each page lists only its own two ids.
        io { listOf("1001", "2002").forEach { dao.updateImageStarred(it, true, System.currentTimeMillis()) } }
        io { listOf("1002", "3001").forEach { db.setDownloaded(it, true) } }
        selectAllAndDelete(host(FavoriteFragment()), listOf("1001", "2002")) { dao.getAllImagesList().filter { it.isStarred } }
        selectAllAndDelete(host(DownloadedFragment()), listOf("1002", "3001")) { dao.getAllImagesList().filter { it.isDownloaded } }
    }

    @Test
    fun autoSelectionListsShowWithoutActionModeOrOpening() {
        io { dao.updateImageStarred("1001", true, System.currentTimeMillis()) }
        val favorites = host(FavoriteFragment(), autoSelection = true)
        waitUntil { images(favorites) == listOf("1001") }
        item(favorites, 0).performLongClick()
        item(favorites, 0).performClick()
        // With auto-selection, a long click never enters selection mode; the value stays unset
        // rather than false.
        assertEquals(null, favorites.viewModel.selectionMode.value)
        assertNull(shadowOf(favorites.requireActivity()).nextStartedActivity)

        val categories = host(CategoriesFragment(), autoSelection = true)
        waitUntil { categories.binding().recyclerView.adapter!!.itemCount == 3 }
        // In auto-selection mode, tapping a category opens nothing either.
        item(categories, 0).performClick()
        assertNull(shadowOf(categories.requireActivity()).nextStartedActivity)
    }
}
