/*
 * Hosts a three-page ViewPager whose pages come from a FragmentPagerAdapter over the child
 * fragment manager. ChangePasswordSetting in "password" and "question" mode sits at the two ends,
 * and OptionsFragment is in the middle. The pager opens on the middle page. The options page
 * reaches back into this parent through getParentFragment to switch pages. The host reads or sets
 * the page through getCurrentItem and setCurrentItem, which both need onCreateView to have run
 * first, because pager is null before then.
 */
package com.garnedex.calculator.fragments.innerfrahments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garnedex.calculator.fragments.ChangePasswordSetting;
import com.garnedex.myapplication.R;

/**
 * Shown once the security answer was right. Three pages: the new PIN form (0), the choice of what
 * to reset (1, shown first) and the new security question form (2). Back returns to page 1.
 */
public class ResetSecurityHolderFragment extends Fragment {

    public static final int PAGE_PASSWORD = 0;
    public static final int PAGE_OPTIONS = 1;
    public static final int PAGE_QUESTION = 2;

    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reset_security_holder, container, false);
        pager = (ViewPager) view.findViewById(R.id.reset_pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                if (position == PAGE_PASSWORD) {
                    return ChangePasswordSetting.getInstance("password");
                } else if (position == PAGE_QUESTION) {
                    return ChangePasswordSetting.getInstance("question");
                }
                // Any position other than 0 or 2 falls through to here, so page 1 is the options
                // page.
                return new OptionsFragment();
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // Passing false jumps without the slide animation, so the first frame already shows the
        // options page and not page 0.
        pager.setCurrentItem(PAGE_OPTIONS, false);
        return view;
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public void setCurrentItem(int item) {
        // This overload animates the change of page.
        pager.setCurrentItem(item);
    }

    /**
     * The choice page: one button opens the new PIN form, the other the security question form.
     */
    public static class OptionsFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.reset_security_options, container, false);
            // Both click handlers cast getParentFragment to ResetSecurityHolderFragment, so
            // OptionsFragment works only as a page of that holder.
            view.findViewById(R.id.reset_password_option).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ResetSecurityHolderFragment) getParentFragment()).setCurrentItem(PAGE_PASSWORD);
                }
            });
            view.findViewById(R.id.reset_question_option).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ResetSecurityHolderFragment) getParentFragment()).setCurrentItem(PAGE_QUESTION);
                }
            });
            return view;
        }
    }
}
