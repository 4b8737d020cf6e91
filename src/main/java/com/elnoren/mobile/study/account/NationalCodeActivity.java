/*
 * Shows country dialing codes read from an asset file, broken into sections by the first letter of
 * the English name, and returns the tapped entry as the result. onCreate builds the list once
 * through loadCodes, tells the adapter whether the device language is Chinese, and finishes with
 * RESULT_OK on a tap. The back button leaves with no result.
 */
package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the countries from assets/national_code.json, under a header per first letter of the
 * English name; a tap returns the chosen one as "nationalCode".
 */
public class NationalCodeActivity extends BaseActivity {

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, NationalCodeActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_national_code);
        findViewById(R.id.tv_left).setOnClickListener(v -> onBackPressed());
        RecyclerView list = findViewById(R.id.rv_national_code);
        list.setLayoutManager(new LinearLayoutManager(this));
        NationalCodeAdapter adapter = new NationalCodeAdapter(loadCodes(),
                Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage()));
        adapter.setOnItemClickListener(item -> {
            Intent data = new Intent();
            // NationalCode is Parcelable, so the whole entry goes into the result intent.
            data.putExtra("nationalCode", item);
            setResult(RESULT_OK, data);
            finish();
        });
        list.setAdapter(adapter);
    }

    private List<NationalCode> loadCodes() {
        List<NationalCode> items = new ArrayList<>();
        try (InputStreamReader reader = new InputStreamReader(getAssets().open("national_code.json"), "UTF-8")) {
            List<NationalCode> codes = new Gson().fromJson(reader, new TypeToken<List<NationalCode>>() {
            }.getType());
            // A header is added each time the first letter changes, so the file is expected to be
            // sorted by English name; for example, Albania, Algeria, Brazil give A, Albania,
            // Algeria, B, Brazil.
            String section = null;
            for (NationalCode code : codes) {
                String letter = code.getEn().substring(0, 1).toUpperCase(Locale.ROOT);
                if (!letter.equals(section)) {
                    section = letter;
                    NationalCode header = new NationalCode();
                    header.setIndicator(letter);
                    items.add(header);
                }
                items.add(code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
