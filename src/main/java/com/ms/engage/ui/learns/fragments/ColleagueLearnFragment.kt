/*
 * Hosts the learning area of a profile screen. It holds a pager of learning pages and a container
 * that swaps in an AllCourseFragment when a section's view-all is tapped. The first page is the
 * own learning list on a SelfProfileView and the colleague's list otherwise. A certificates page,
 * plus a goals page for the own profile, are added only when the server version check passes, and
 * the tabs appear only then. onViewAllClick and showViewPager switch between pager and container
 * and keep isViewAllShown in step. The refresh methods rerun setListData(true) on whichever page
 * or overlay is showing.
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.ui.learns.adapters.OnViewAllCourse
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.NonSwipeableViewPager

class ColleagueLearnFragment : Fragment(), OnViewAllCourse {

    var isViewAllShown: Boolean = false
    lateinit var viewPagerAdapter: ViewPagerAdapter
    var userID: String? = ""
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userID = arguments?.getString("colleagueId")
        val isErrcyFelix = userID.equals(Engage.felixId)
        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).visibility = View.VISIBLE
        // There are at most three pages, so a limit of three keeps every page alive while
        // switching tabs.
        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).offscreenPageLimit = 3
        val fragments = ArrayList<Fragment>()
        val fragment: Fragment
        if (activity is SelfProfileView) {
            fragment = MyLearningFragment()
        } else {
            fragment = OtherLearningFragment()
            // The colleague page receives the profile's user id and a flag marking it as opened
            // from a profile.
            val bundle = Bundle()
            bundle.putString("userID", userID)
            bundle.putBoolean("fromProfileView", true)
            fragment.arguments = bundle
        }
        fragments.add(fragment)

        // Only when Utility.isServerVersion14_4 passes are the certificates and goals pages added.
        // Otherwise the pager holds a single page and the tabs are hidden.
        if (Utility.isServerVersion14_4(context)) {
            val fragmentCertificates = MyCertificatesFragment()
            val bundle = Bundle()
            bundle.putString("userID", userID)
            bundle.putBoolean("fromProfileView", true)
            fragmentCertificates.arguments = bundle
            fragments.add(fragmentCertificates)
            // one's own profile also has the learning goals, the third page (refreshRecommendedLearn)
            if (activity is SelfProfileView)
                fragments.add(MyGoalFragment())
            requireView().findViewById<TabLayout>(R.id.tabs).show()
            MAThemeUtil.setTabLayoutColor(profileView, requireView().findViewById<TabLayout>(R.id.tabs))
        } else {
            requireView().findViewById<TabLayout>(R.id.tabs).hide()
        }

        viewPagerAdapter = ViewPagerAdapter(requireActivity().supportFragmentManager, fragments)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = viewPagerAdapter
        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(pos: Int) {
                // Only the current page is resumed by the adapter, so the newly selected page's
                // onResume is called directly to rerun its resume logic.
                viewPagerAdapter.getItem(pos).onResume()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager))
        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem = 0
    }

    private val profileView: ColleagueProfileView
        get() = activity as ColleagueProfileView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.colleauge_learn, container, false)
    }

    /**
     * Serves the fixed list of pages by index. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only
     * the shown page in the resumed state.
     */
    @SuppressLint("WrongConstant")
    inner class ViewPagerAdapter(fm: FragmentManager, val fragment: ArrayList<Fragment>) : androidx.fragment.app.FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(i: Int): Fragment {
            return fragment[i]
        }

        override fun getCount(): Int {
            return fragment.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Titles are matched by position: 0 is courses, 1 is certificates and 2 is
            // recommended, so the page order must follow this list.
            val arraylist = listOf<String>(ConfigurationCache.lmsCourseLabelPlural, getString(R.string.str_certificates), getString(R.string.str_recommended))
            return arraylist[position]
        }
    }

    /**
     * Hides the tabs and pager and shows the container, then adds an AllCourseFragment for the
     * tapped section with its key and the profile's user id. The fragment is tagged so
     * showViewPager and updateAllCourse can find it. The header bar then shows the section name.
     */
    override fun onViewAllClick(model: LearnSectionModel) {
        requireView().findViewById<TabLayout>(R.id.tabs).hide()
        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).hide()
        requireView().findViewById<FrameLayout>(R.id.container).show()
        val fragment: Fragment = AllCourseFragment()
        val bundle = Bundle()
        bundle.putString("sectionKey", model.keyName)
        bundle.putBoolean("showSearch", true)
        bundle.putString("userID", userID)
        fragment.arguments = bundle
        parentFragmentManager.beginTransaction().add(R.id.container, fragment, AllCourseFragment.TAG).commit()
        profileView.headerBar.removeAllActionViews()
        profileView.headerBar.setActivityName(model.name, profileView, true)
        isViewAllShown = true
    }


    /**
     * Refreshes the visible page from the cache; pages of any other type are left unchanged.
     */
    fun refreshLearn() {
        val fr = viewPagerAdapter.getItem(requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem)
        if (fr is BaseSectionLearningFragment) {
            fr.setListData(true)
        } else if (fr is MyGoalFragment) {
            fr.setListData(true)
        } else if (fr is MyCertificatesFragment) {
            fr.setListData(true)
        }
    }

    /**
     * Index 2 is the goals page, which exists only on the own profile when the server version
     * check passes.
     */
    fun refreshRecommendedLearn() {
        (viewPagerAdapter.getItem(2) as MyGoalFragment).setListData(true)
    }

    /**
     * Reverses onViewAllClick: it restores the tabs and pager, hides the container and removes the
     * tagged overlay if one exists.
     */
    fun showViewPager() {
        requireView().findViewById<TabLayout>(R.id.tabs).show()
        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).show()
        requireView().findViewById<FrameLayout>(R.id.container).hide()
        val fragment: Fragment? = parentFragmentManager.findFragmentByTag(AllCourseFragment.TAG)
        if (fragment != null) {
            parentFragmentManager.beginTransaction().remove(fragment).commit()
        }
        isViewAllShown = false
    }

    fun updateAllCourse() {
        // Acts only while the overlay is shown, and the tag lookup checks the fragment's type
        // before refreshing it.
        if (isViewAllShown) {
            val fragment: Fragment? = parentFragmentManager.findFragmentByTag(AllCourseFragment.TAG)
            if (fragment is AllCourseFragment) {
                fragment.setListData(true)
            }
        }
    }

    companion object {
        const val TAG = "ColleagueLearnFragment"
    }
}
