/*
 * Lets the user pick the app language on first launch from a fixed list shown in a RecyclerView.
 * onCreateView loads the saved code (default "en"), and the adapter binds each row with its name,
 * a check icon for the current code, its position as a tag and one shared click listener. The
 * listener maps the tag back to a language code and calls setLocale. setLocale saves the code
 * under "lang", applies it to the app resources and restarts FristLaunchActivity so the screen
 * reloads its strings in the new language.
 */
package com.garnedex.calculator.fristsetup.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.garnedex.calculator.fristsetup.FristLaunchActivity;
import com.garnedex.myapplication.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SelectLanguageFristLaunchFragment extends Fragment {
    /**
     * Each pair holds the display name first and the locale code second. The list order fixes the
     * adapter positions that the row tags refer to.
     */
    private List<Pair<String, String>> languages = Arrays.asList(
            new Pair<String, String>("English", "en"),
            new Pair<String, String>("Spanish", "es"),
            new Pair<String, String>("Italian", "it"),
            new Pair<String, String>("French", "fr"),
            new Pair<String, String>("Hindi", "hi"),
            new Pair<String, String>("Russian", "ru"),
            new Pair<String, String>("Portuguese", "pt")
    );
    private RecyclerView langRec;
    /**
     * The code of the row that shows the check icon; it starts from the saved preference and
     * changes on tap.
     */
    private String selectedLang;
    private View.OnClickListener languageSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer position stored by bindLanguage and is unboxed here, e.g. a
            // tag of 4 picks ("Hindi", "hi").
            int position = (int) v.getTag();
            selectedLang = languages.get(position).second;
            setLocale(selectedLang);

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frist_launch_select_language, null, false);
        // With nothing saved, "en" is used, so the English row is checked on the first run.
        selectedLang = AppUtils.getStringPref(getActivity(), "lang", "en");
        langRec = (RecyclerView) view.findViewById(R.id.langRec);
        langRec.setHasFixedSize(true);
        langRec.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        langRec.setAdapter(new LanguageAdapter(getActivity().getLayoutInflater()));
        return view;
    }

    public void setLocale(String lang) {
        AppUtils.saveString(getActivity(), "lang", lang);

        // Builds a language-only locale with no region, e.g. "pt" rather than a country variant.
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // Changes the configuration of these Resources, but already inflated views keep their old
        // text, hence the restart below.
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent(getActivity(), FristLaunchActivity.class);

        startActivity(refresh);
        // Finishing the current screen keeps the old-language screen off the back stack.
        getActivity().finish();
    }


    class LanguageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parentLayout;
        TextView nameView;
        ImageView selectedIcon;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.langParent);
            nameView = itemView.findViewById(R.id.langName);
            // The icon id comes from the Material library's resources, not the app's R.
            selectedIcon = itemView.findViewById(com.google.android.material.R.id.selected);

        }
    }

    class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder> {


        LayoutInflater inflater;

        public LanguageAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LanguageViewHolder(inflater.inflate(R.layout.language_view_holder, parent, false));
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {
            bindLanguage(holder, position);
        }

        @Override
        public int getItemCount() {
            // Always 7, the size of the fixed list.
            return languages.size();
        }

        public void bindLanguage(LanguageViewHolder holder, int pos) {
            holder.nameView.setText(languages.get(pos).first);
            // Exactly one row shows the icon when the saved code is in the list. A code outside
            // the list leaves every icon hidden.
            holder.selectedIcon.setVisibility(selectedLang.equals(languages.get(pos).second) ? View.VISIBLE : View.GONE);
            // Rows are recycled, so the tag is reset on every bind to keep the listener's position
            // lookup correct.
            holder.parentLayout.setTag(pos);
            holder.parentLayout.setOnClickListener(languageSelectedListener);

        }
    }

}
