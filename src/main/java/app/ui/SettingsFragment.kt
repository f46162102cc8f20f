/*
 * Binds the settings rows and shows the stored pagination flag in its switch. The first five rows
 * share the SettingsClickListener class, told apart by a code and given this fragment; rate, share
 * and feedback use one shared listener instance each.
 */
package app.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.lanberia.app.wallpaper.newyear.R
import databinding.FragmentSettingsBinding

/** Settings page: each row runs its action (SettingsClickListener codes 0-4, rate, share, feedback). */
class SettingsFragment : LayoutFragment(R.layout.fragment_settings) {

    val viewModel: SettingsViewModel by lazy { ViewModelProvider(this)[SettingsViewModel::class.java] }
    /**
     * lateinit: reading it before onViewCreated throws.
     */
    lateinit var binding: FragmentSettingsBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentSettingsBinding.bind(view)
        // Set only here, before the listeners are attached, so the switch shows the stored value
        // at the time the view is created.
        binding.paginationSwitch.isChecked = viewModel.settingsStore.getIsPaginationEnabled()
        binding.autoChanger.setOnClickListener(SettingsClickListener(this, 0))
        binding.theme.setOnClickListener(SettingsClickListener(this, 1))
        binding.pagination.setOnClickListener(SettingsClickListener(this, 2))
        binding.aboutUs.setOnClickListener(SettingsClickListener(this, 3))
        binding.privacyPolicy.setOnClickListener(SettingsClickListener(this, 4))
        binding.rateApp.setOnClickListener(RateAppListener.INSTANCE)
        binding.shareApp.setOnClickListener(ShareAppListener.INSTANCE)
        binding.feedback.setOnClickListener(FeedbackListener.INSTANCE)
    }
}
