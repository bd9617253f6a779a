package kz.garravan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import kz.garravan.R;
import kz.garravan.domain.model.Brand;
import kz.garravan.domain.model.Model;
import kz.garravan.ui.fragment.BrandListFragment;
import kz.garravan.ui.fragment.BrandSelectListener;
import kz.garravan.ui.fragment.ModelListFragment;
import kz.garravan.ui.fragment.ModelSelectionListener;
import kz.garravan.util.AppUtils;

/**
 * Chooses a car: a brand first, then one of its models. Finishes with RESULT_OK and the model under
 * "model_id" and "model_name" ("Brand Model"). The lists finish it with 401 when the session has
 * expired.
 */
public class CarModelsActivity extends AbstractNavigationActivity implements BrandSelectListener, ModelSelectionListener {

    private static final String logTag = CarModelsActivity.class.getSimpleName();

    private String selectedBrandName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_top);

        setupToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_car_model);
        AppUtils.setUppercaseTitle(this);

        // Not on the back stack, so back from the model list returns to the brands.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new BrandListFragment()).commit();
        } else {
            selectedBrandName = savedInstanceState.getString("selected_brand_name");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selected_brand_name", selectedBrandName);
    }

    @Override
    public void onBrandSelected(Brand brand) {
        Log.d(logTag, "onBrandSelected " + brand.getBrandId());
        selectedBrandName = brand.getBrandName();
        getSupportFragmentManager().beginTransaction().replace(R.id.content, ModelListFragment.newInstance(brand.getBrandId())).addToBackStack(null).commit();
    }

    @Override
    public void onModelSelected(Model model) {
        Log.d(logTag, "onModelSelected " + model.getModelId());
        Intent intent = new Intent();
        intent.putExtra("model_id", model.getModelId());
        intent.putExtra("model_name", selectedBrandName + " " + model.getModelName());
        setResult(RESULT_OK, intent);
        finish();
    }
}
