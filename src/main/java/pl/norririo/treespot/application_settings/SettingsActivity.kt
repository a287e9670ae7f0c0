package pl.norririo.treespot.application_settings

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.treespot.application_core.BaseTreespotActivity
import pl.norririo.treespot.dobra_widawa_natura.R

/** The settings screen: manual update with its progress, offline packs, last update date, about app, privacy policy. */
class SettingsActivity : BaseTreespotActivity() {

    override var dataFragment: AbstractPostFragment = SettingsFragment()

    override val titleProvider: RxRelay<String> by lazy {
        RxRelay<String> { subject -> subject.startWith(getString(R.string.settings_activity_title)) }
    }
}
