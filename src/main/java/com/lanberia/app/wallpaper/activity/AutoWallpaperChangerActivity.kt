/*
 * Settings screen for automatic wallpaper changing, with a dropdown of interval choices, an on/off
 * toggle and a radio group that chooses where wallpapers come from. User input only calls setters
 * on AutoWallpaperChangerViewModel. LiveData observers registered in initView push the stored
 * values back into the views and swap the matching list fragment into the container. The view
 * model is the one source of state, so the views change only after it emits. initView must run
 * after setContentView, since it touches the bound views.
 */
package com.lanberia.app.wallpaper.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import app.mwp.viewmodel.AutoWallpaperChangerViewModel
import app.ui.CategoriesFragment
import app.ui.DownloadedFragment
import app.ui.FavoriteFragment
import com.lanberia.app.wallpaper.newyear.R
import databinding.ActivityAutoWalpaperChangerBinding
import preview.BaseActivity
import util.observeLiveData

class AutoWallpaperChangerActivity : BaseActivity() {
    companion object {
        const val INITIAL_STATE = 0
    }

    val binding: ActivityAutoWalpaperChangerBinding by lazy {
        ActivityAutoWalpaperChangerBinding.inflate(layoutInflater)
    }
    val viewModel: AutoWallpaperChangerViewModel by lazy {
        ViewModelProvider(this).get(AutoWallpaperChangerViewModel::class.java)
    }
    /**
     * Entries come from the time_interval_values array; the view model stores an index into this
     * adapter, not the text.
     */
    val timeIntervalAdapter: ArrayAdapter<String> by lazy {
        ArrayAdapter<String>(
            this,
            R.layout.item_spinner_dropdown,
            resources.getStringArray(R.array.time_interval_values)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        binding.toolbar.setNavigationOnClickListener(View.OnClickListener {
            finish()
        })

        initView()
    }

    /**
     * The slide-down transition applies only to system Back; the toolbar's navigation button calls
     * finish() without it.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.alpha_in, R.anim.slide_out_down)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initView() {
        // Tag is the simple name of the class found two frames up the stack
        val className = Throwable().stackTrace[2].className
        Log.d(
            "WALL_newyear#" + className?.let { it.substring(it.lastIndexOf(".") + 1) },
            "initView"
        )
        // With no value in the view model, position 2 is used. The range check keeps getItem from
        // getting an index outside the array and leaves the field blank instead, e.g. position 6
        // with 5 entries.
        val timeIntervalPosition = viewModel.timeInterval.value ?: 2
        if (timeIntervalPosition in 0 until timeIntervalAdapter.count) {
            binding.timeIntervalText.setText(timeIntervalAdapter.getItem(timeIntervalPosition))
        }
        binding.timeIntervalText.setDropDownBackgroundResource(R.drawable.bg_popup)
        binding.timeIntervalText.setAdapter(timeIntervalAdapter)
        // The clicked position is saved as is, matching the index read above.
        binding.timeIntervalText.setOnItemClickListener { _, _, position, _ ->
            viewModel.setTimeInterval(position)
        }
        // Drops focus when the popup closes, so the field does not keep focus after a choice or a
        // dismissal.
        binding.timeIntervalText.setOnDismissListener {
            binding.timeIntervalText.clearFocus()
        }

        binding.actionOnOff.setOnClickListener {
            // Flips the current value; actionOnOff must already hold a value here, since a null
            // would throw.
            viewModel.setActionOnOff(!viewModel.actionOnOff.value!!)
        }

        // Unknown ids map to 2 (downloaded). Setting isChecked in the wallpaperType observer can
        // fire this listener too, which sends the same id back to the view model.
        binding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            val wallpaperTypeId = when (checkedId) {
                R.id.radio_categories -> {
                    3
                }
                R.id.radio_downloaded -> {
                    2
                }
                R.id.radio_favorite -> {
                    1
                }
                else -> {
                    2
                }
            }
            viewModel.setWallpaperType(wallpaperTypeId)
        }

        observeLiveData(viewModel.actionOnOff, this) { actionOnOff ->
            val callerClassName = Throwable().stackTrace[2].className
            Log.d(
                "WALL_newyear#" + callerClassName?.let { it.substring(it.lastIndexOf(".") + 1) },
                "updateActionOnOff - value: $actionOnOff"
            )
            // fakeView is visible only while the changer is off and hidden while it is on; the
            // switch and the selected state mirror the value.
            if (actionOnOff) {
                binding.textOnOff.setText(R.string.on)
                binding.switchOnOff.isChecked = true
                binding.actionOnOff.isSelected = true
                binding.fakeView.setVisibility(View.GONE)
            } else {
                binding.textOnOff.setText(R.string.off)
                binding.switchOnOff.isChecked = false
                binding.actionOnOff.isSelected = false
                binding.fakeView.setVisibility(View.VISIBLE)
            }
        }

        // 1 = favorite, 2 = downloaded, 3 = categories
        observeLiveData(viewModel.wallpaperType, this) { wallpaperTypeId ->
            val callerClassName = Throwable().stackTrace[2].className
            Log.d(
                "WALL_newyear#" + callerClassName?.let { it.substring(it.lastIndexOf(".") + 1) },
                "updateWallpaperType - value: $wallpaperTypeId"
            )
            // Each case checks its radio button and shows a new fragment with key_auto_selection
            // set to true; any other value leaves the screen unchanged.
            when (wallpaperTypeId) {
                3 -> {
                    binding.radioCategories.isChecked = true
                    val fragment = CategoriesFragment()
                    val bundle = Bundle()
                    bundle.putBoolean("key_auto_selection", true)
                    fragment.setArguments(bundle)
                    showFragment(fragment)
                }
                2 -> {
                    binding.radioDownloaded.isChecked = true
                    val fragment = DownloadedFragment()
                    val bundle = Bundle()
                    bundle.putBoolean("key_auto_selection", true)
                    fragment.setArguments(bundle)
                    showFragment(fragment)
                }
                1 -> {
                    binding.radioFavorite.isChecked = true
                    val fragment = FavoriteFragment()
                    val bundle = Bundle()
                    bundle.putBoolean("key_auto_selection", true)
                    fragment.setArguments(bundle)
                    showFragment(fragment)
                }
            }
        }
    }

    /**
     * replace discards the fragment currently in fragment_container and adds no back stack entry,
     * so Back leaves the activity rather than returning to an earlier list.
     */
    fun showFragment(fragment: Fragment) {
        supportFragmentManager.commit {
            replace(R.id.fragment_container, fragment)
        }
    }
}
