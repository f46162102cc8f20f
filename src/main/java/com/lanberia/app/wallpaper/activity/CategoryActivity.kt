/*
 * Shows the wallpapers of one category, passed in the intent as a CategoryEntity under
 * key_category. Without one it closes at once; otherwise it hosts a CategoryFragment for the
 * category's name and uses the category's title for the toolbar.
 */
package com.lanberia.app.wallpaper.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.commit
import app.ui.CategoryFragment
import app.wallpaper.db.CategoryEntity
import com.lanberia.app.wallpaper.newyear.R
import databinding.ActivityCategoryBinding
import preview.BaseActivity

class CategoryActivity : BaseActivity() {
    companion object {
        const val INITIAL_STATE = 0
    }

    val binding: ActivityCategoryBinding by lazy {
        ActivityCategoryBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val category = intent.getParcelableExtra<CategoryEntity>("key_category")
        val message = "onCreate - category: $category"
        // Tag is the simple name of the class found two frames up the stack
        val className = Throwable().stackTrace[2].className
        Log.d(
            "WALL_newyear#" + className?.let { it.substring(it.lastIndexOf(".") + 1) },
            message
        )

        // Finishing before setContentView means no layout is inflated for a missing category.
        if (category == null) {
            finish()
            return
        }

        setContentView(binding.root)

        // Runs only on first creation; after recreation the fragment manager restores the existing
        // fragment, which a second replace would throw away.
        if (savedInstanceState == null) {
            showCategoryFragment(category.name)
        }

        setSupportActionBar(binding.toolbar)
        title = category.title

        binding.toolbar.setNavigationOnClickListener(View.OnClickListener {
            finish()
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.alpha_in, R.anim.slide_out_down)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The tag is the fragment's simple class name plus the category name, e.g.
     * CategoryFragment_snow, so each category gets its own tag.
     */
    private fun showCategoryFragment(categoryName: String) {
        supportFragmentManager.commit {
            replace(
                R.id.fragment_container,
                CategoryFragment.newInstance(
                    categoryName
                ),
                CategoryFragment::class.java.simpleName + "_" + categoryName
            )
        }
    }
}
