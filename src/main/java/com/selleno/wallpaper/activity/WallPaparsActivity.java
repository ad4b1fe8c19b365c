/*
 * A full-screen browser for the wallpapers of one category. A ViewPager shows the wallpapers as
 * pages and a horizontal RecyclerView shows the same list as a strip. The strip's adapter reports
 * selections through onIndexChanged, which moves the pager. initData finds the category in the
 * shared CategoryCache by the intent's id and closes the screen if none matches. initViews
 * registers for EventBus events, which update download progress in the strip. Touching the pager
 * as a non-VIP user opens the VIP screen. Saving needs VIP and storage permission, and then copies
 * the cached video into the wallpaper directory.
 */
package com.selleno.wallpaper.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.selleno.comic.wallpaper.R;
import com.selleno.wallpaper.adapter.WallPaparAdapter;
import com.selleno.wallpaper.model.Category;
import com.selleno.wallpaper.model.Wallpaper;
import com.selleno.wallpaper.model.message.FirstSaveOrSetMessage;
import com.selleno.wallpaper.view.WallpaparSetDialog;

import java.io.File;
import java.util.List;

import app.ui.BaseActivity;
import app.ui.adapter.WallpaperPagerAdapter;
import app.ui.listener.OnIndexChangedListener;
import app.ui.decoration.WallpaperGridDecoration;
import app.manager.CategoryCache;
import app.manager.DownloadQueue;
import app.manager.EventBus;
import app.manager.UserManager;
import app.ui2.WallPaparPageListener;
import app.ui2.WallpaperSetListener;
import common.util.FileUtils;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;

public class WallPaparsActivity extends BaseActivity implements OnIndexChangedListener,EventBus.EventListener, EasyPermissions.PermissionCallbacks {

  @BindView(R.id.img_vp)
  public ViewPager mImgVp;
  @BindView(R.id.img_recycler)
  public RecyclerView mImgRecycler;
  @BindView(R.id.btn_back)
  public Button mBtnBack;
  @BindView(R.id.btn_more)
  public Button mBtnMore;

  /**
   * Strip adapter. It is created in initData only when a category is found, and notified on every
   * EventBus event.
   */
  public WallPaparAdapter adapter;
  /**
   * Created on the first press of the more button and reused after that.
   */
  public WallpaparSetDialog setDialog;
  public Category category;
  /**
   * Read from the intent extra "wallpapar_id" but used as a category id: it is matched against
   * Category.id and switched on in openVip.
   */
  public int wallpaperId;
  public int wallpaperIndex;
  /**
   * Index of the wallpaper that saveWallpaper acts on. In this class only onIndexChanged sets it,
   * so it stays 0 until that is called.
   */
  public int currentIndex;

  @Override
  public int getLayoutId() {
    return R.layout.activity_wall_papars;
  }

  @Override
  public void initData() {
    wallpaperId = getIntent().getIntExtra("wallpapar_id", 0);
    wallpaperIndex = getIntent().getIntExtra("wallpapar_index", 0);
    CategoryCache cc = CategoryCache.getInstance();
    // The cache is refreshed only when it already holds categories. A null or empty list is left
    // as it is, and the search below then finds nothing.
    if (cc.categories != null && cc.categories.size() > 0) {
      cc.refreshCategories();
    }
    Category found = null;
    // Linear search, and the first category with a matching id wins. found stays null if none
    // match, and the screen then closes.
    if (cc.categories != null && cc.categories.size() > 0) {
      for (Category item : cc.categories) {
        if (item.id == wallpaperId) {
          found = item;
          break;
        }
      }
    }
    category = found;
    if (category == null) {
      // Leaves the EventBus and finishes. Nothing below runs, so adapter and the pager adapter
      // stay unset.
      EventBus.getInstance().unregister(this);
      finish();
      return;
    }
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
      false);
    mImgRecycler.setLayoutManager(linearLayoutManager);
    mImgRecycler.addItemDecoration(new WallpaperGridDecoration());
    adapter = new WallPaparAdapter(this, category.wallpapers, this);
    // Selection starts at 0 and is moved to wallpaperIndex once the pager is set up.
    adapter.setSelectedPosition(0);
    mImgRecycler.setAdapter(adapter);
    WallpaperPagerAdapter wallpaperPageAdapter = new WallpaperPagerAdapter(getSupportFragmentManager(),
      category.wallpapers, category.category);
    // ViewPager treats limits below 1 as 1, so neighbouring pages are still kept.
    mImgVp.setOffscreenPageLimit(0);
    mImgVp.setAdapter(wallpaperPageAdapter);
    mImgVp.setOnPageChangeListener(new WallPaparPageListener(this));
    // Returns false so the touch still reaches the pager and swiping works. For a non-VIP user the
    // VIP screen opens on every ACTION_DOWN.
    mImgVp.setOnTouchListener((v,event)->{
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        if(!UserManager.getInstance().isVip()){
          openVip();
        }
      }
      return false;
    });
    // The strip selection, the pager page and the strip's scroll position all start at
    // wallpaperIndex.
    adapter.setSelectedPosition(wallpaperIndex);
    mImgVp.setCurrentItem(wallpaperIndex);
    mImgRecycler.scrollToPosition(wallpaperIndex);
  }

  @Override
  public void onBackPressed() {
    // Back first closes the set dialog if it is showing, and only a second press leaves the
    // screen.
    if(setDialog != null && setDialog.isShowing()){
      setDialog.dismiss();
    }else{
      super.onBackPressed();
    }
  }

  public final void openVip(){
    // VIP type passed to VipActivity: 5, 6 or 7 for the three listed category ids, and 1 for any
    // other id. For example, a wallpaperId equal to Category.CATEGORY_ID_CARTOON gives 6.
    int vipType =1;
    switch (wallpaperId){
      case Category.CATEGORY_ID_SLIME:
        vipType = 5;
        break;
      case Category.CATEGORY_ID_CARTOON:
        vipType = 6;
        break;
      case Category.CATEGORY_ID_GENERAL:
        vipType = 7;
        break;
    }
    VipActivity.start(WallPaparsActivity.this, vipType);
  }

  @Override
  public void initViews() {
    EventBus.getInstance().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getInstance().unregister(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Hands the result to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied
    // on this activity.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onIndexChanged(int index) {
    // Stores the index that saveWallpaper uses and moves the pager to it. The strip adapter was
    // given this activity as its listener.
    currentIndex = index;
    mImgVp.setCurrentItem(index);
  }

  @OnClick({R.id.btn_back, R.id.btn_more})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_back:
        finish();
        break;
      case R.id.btn_more:
        if(setDialog == null) {
          setDialog = new WallpaparSetDialog(WallPaparsActivity.this);
        }
        // A new set listener is attached on every show. The dismiss listener brings back the more
        // button that is hidden below.
        setDialog.listener =new WallpaperSetListener(WallPaparsActivity.this);
        setDialog.setOnDismissListener(dialog -> mBtnMore.setVisibility(View.VISIBLE));
        setDialog.show();
        mBtnMore.setVisibility(View.INVISIBLE);
        break;
    }
  }

  /**
   * A non-VIP user is sent to the VIP screen instead of saving. With storage permission the save
   * runs at once; otherwise permission is requested with request code 999, and
   * onPermissionsGranted does the save.
   */
  public final void checkPermissionAndSave() {
    if (!UserManager.getInstance().isVip()) {
      openVip();
    } else {
      String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
      if (EasyPermissions.hasPermissions(this, perms)) {
        saveWallpaper();
      } else {
        PermissionHelper helper = PermissionHelper.newInstance(this);
        String positive = helper.getContext().getString(android.R.string.ok);
        String negative = helper.getContext().getString(android.R.string.cancel);
        String[] requested = perms.clone();
        if (EasyPermissions.hasPermissions(helper.getContext(), requested.clone())) {
          // Already granted: report every permission as granted
          Object host = helper.getHost();
          String[] granted = requested.clone();
          int[] results = new int[granted.length];
          for (int i = 0; i < granted.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
          }
          // This result with code 999 makes EasyPermissions call onPermissionsGranted on the host,
          // which then saves.
          EasyPermissions.onRequestPermissionsResult(999, granted, results, host);
        } else {
          // The rationale text and the OK and Cancel labels are used if EasyPermissions shows a
          // rationale. The answer comes back through onRequestPermissionsResult.
          helper.requestPermissions("Save wallpaper need permission", positive, negative, -1, 999, requested.clone());
        }
      }
    }
  }

  public final void saveWallpaper() {
    // Both paths come from the video URL of the wallpaper at currentIndex: file is the destination
    // of the copy below and cacheFile its source.
    File file = FileUtils.getWallpaperFile(category.wallpapers.get(currentIndex).getVideo_url());
    File cacheFile = FileUtils.getVideoCacheFile(this, category.wallpapers.get(currentIndex).getVideo_url());
    File wallpaperDir = FileUtils.getWallpaperDirectory();
    boolean createDirectorySuccess=false;
    // The directory is created only when it is missing or is not a directory.
    if(wallpaperDir.exists()&&wallpaperDir.isDirectory()) {
      createDirectorySuccess=true;
    }
    if(!createDirectorySuccess){
      FileUtils.createDirectory(FileUtils.getWallpaperDirectory());
    }
    if(!FileUtils.fileExists(file)){
      FileUtils.createFile(file);
    }
    // The toast and the FirstSaveOrSetMessage event happen only when the copy reports success, and
    // a failed copy shows nothing.
    if(FileUtils.copyFile(cacheFile,file)){
      Toast.makeText(this, R.string.wallpapar_save_success,Toast.LENGTH_SHORT).show();
      EventBus.getInstance().post(new FirstSaveOrSetMessage());
    }
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    saveWallpaper();
  }

  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
  }

  @Override
  public void onEvent(Object event) {
    // Copies progress into the wallpaper at the task's position. For example, a task with position
    // 2 and progress 40.7 sets wallpaper 2's progress to 40, because the cast truncates.
    if (event instanceof DownloadQueue.DownloadTask) {
      if (mImgRecycler == null) return;
      if (mImgVp == null) return;
      if (mBtnBack == null) return;
      if (mBtnMore == null) return;
      DownloadQueue.DownloadTask task =
        (DownloadQueue.DownloadTask) event;
      // A download task's position is the wallpaper index. An index past the end of the list is
      // ignored.
      int wallpaperIndex = task.position;
      if (wallpaperIndex >= category.wallpapers.size()) return;
      Wallpaper wallpaper = category.wallpapers.get(wallpaperIndex);
      wallpaper.setProgress((int) task.progress);
    }
    // Runs for every event type, not just download tasks, and redraws the whole strip.
    adapter.notifyDataSetChanged();
  }

  /**
   * Static forwarders to the instance methods, usable with only an activity reference.
   */
  public static void checkPermissionFor(WallPaparsActivity activity) {
    activity.checkPermissionAndSave();
  }

  public static void openVipFor(WallPaparsActivity activity) {
    activity.openVip();
  }
}
