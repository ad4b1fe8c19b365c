/*
 * Base activity that fixes the startup order: prepareLayout, then setContentView with the subclass
 * layout, then ButterKnife binding, then initViews and initData.
 */
package app.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareLayout();
        setContentView(getLayoutId());
        // Binding must come after setContentView, because ButterKnife looks views up in the layout
        // that is now set.
        ButterKnife.bind(this);
        // 初始化视图和数据
        initViews();
        initData();
    }


    public void prepareLayout() {
        // 准备布局之前的操作
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();
}
