/*
 * Turns the HydBean records that Gson decodes from the "s" intent extra into a three-level list.
 * Each group row is a ccdate day or a yddd value, chosen by flag. Under it sits a product row for
 * each cpname, and under that a detail row for each yddd-or-ccdate plus stnum pair. onCreate sets
 * flag and the column headers before calling MyAdapter.setData, because both the grouping and
 * getView read flag. setData builds the tree, flattens it into fixedHydBeans and notifies the
 * list, and getView draws each flat row by its level, opening WebviewActivity with a sheet's
 * filelist when its marker is tapped. Pull-to-refresh and load-more share one Handler and the NUM
 * budget.
 */
package com.example.achc.achcywapptest.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.achc.achcywapptest.R;
import com.example.achc.achcywapptest.entity.HydListEntity;
import com.example.achc.achcywapptest.utils.F;
import com.example.achc.achcywapptest.utils.ToastUtil;
import com.example.achc.achcywapptest.view.XListView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class HuayandanListActivity extends BaseActivity implements XListView.IXListViewListener {

    @BindView(R.id.back)
    ImageButton back;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_right_frame)
    FrameLayout toolbarRightFrame;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_custnameorder)
    TextView tvCustnameorder;
    @BindView(R.id.tv_orderlist)
    XListView tvOrderlist;
    @BindView(R.id.title1)
    TextView title1;
    @BindView(R.id.title2)
    TextView title2;
    private Handler handler;
    private MyAdapter adapter;
    /**
     * Grouping mode: 1 groups rows by the first ten characters of ccdate and shows yddd on detail
     * rows, 0 groups by yddd and shows ccdate on detail rows; setData and getView both branch on
     * it.
     */
    private int flag = 1;
    /**
     * NUM is a shared budget for refresh and load-more. Each pull uses one, and after 19 pulls the
     * list only stops the pull's spinner.
     */
    private int NUM = 20;
    /**
     * Decoded once in onCreate; getCount reads it to decide whether any rows are shown at all.
     */
    private HydListEntity hydListEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.activity_huayandan_list);
        // Binding has to follow setContentView so the @BindView ids resolve against this layout;
        // every bound field above is null until this call.
        ButterKnife.bind(this);
        tvCustnameorder.setText(F.khname);
        // F.radiobutton is compared with the bydate string resource; any other value, null
        // included, takes the else branch and sets flag to 0.
        if (getResources().getString(R.string.bydate).equals(F.radiobutton)) {
            title1.setText("提货日期");
            title2.setText("预达地点");
            flag = 1;
        } else {
            title1.setText("预达地点");
            title2.setText("提货日期");
            flag = 0;
        }

        // The extra holds the whole HydListEntity as JSON; setData below needs it to decode, since
        // it calls getHuayandan on the result.
        String s = getIntent().getStringExtra("s");
        hydListEntity = new Gson().fromJson(s, HydListEntity.class);
        adapter = new MyAdapter();
        tvOrderlist.setAdapter(adapter);
        // setData runs after flag is set above, because the grouping keys it builds depend on
        // flag; calling it earlier would group by the default mode.
        adapter.setData(hydListEntity.getHuayandan());
        initData();
        initial();
        /*1.开启加载刷新功能*/
        tvOrderlist.setPullRefreshEnable(true);
        tvOrderlist.setPullLoadEnable(true);
        /*2.设置刷新监听器*/
        tvOrderlist.setXListViewListener(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initial() {
        super.initial();

        initToolbar();
        setToolbarTitle(getString(R.string.toolbartitle_29));
        setToolbarNavIcon(R.mipmap.back100);
    }

    @Override
    public void onRefresh() {
        // The 2000 ms delay runs on the main-thread Handler, and the posted Runnable keeps a
        // reference to the activity until it runs or onDestroy removes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NUM--;
                if (NUM > 0) {
                    initData();
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    String time = dateFormat.format(date);
                    tvOrderlist.setRefreshTime(time);
                    ToastUtil.show(HuayandanListActivity.this, getString(R.string.ty_warning2));
                }
                // stopRefresh runs whether or not the budget was left, so the header spinner
                // always stops after the 2000 ms delay.
                tvOrderlist.stopRefresh();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shares NUM with onRefresh, so refreshes and load-mores together draw down the
                // same count.
                NUM--;
                if (NUM > 0) {
                    initData();
                    ToastUtil.show(HuayandanListActivity.this, getString(R.string.ty_warning2));
                }
                // Always stops the footer spinner, even once NUM has reached zero or below.
                tvOrderlist.stopLoadMore();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending Runnable and message on this handler, so delayed pull
        // callbacks cannot touch the list after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initData() {
    }

    private class MyAdapter extends BaseAdapter {
        /**
         * Keeps the raw records as passed in; the rows shown come from fixedHydBeans.
         */
        List<HydListEntity.HydBean> hydBeans;
        /**
         * Flat row list for the ListView: each entry is a map with "level" (1 group, 2 product, 3
         * detail) and "data" (the model for that row), in depth-first order.
         */
        ArrayList<HashMap<String, Object>> fixedHydBeans = new ArrayList<>();

        /**
         * Builds the tree in one pass over the records: find or make the group, then find or make
         * the cpname product in it, then find or make the detail row, adding this record's 7-day
         * or 28-day sheet to that row. The tree is then flattened and the list is notified.
         */
        public void setData(List<HydListEntity.HydBean> hydBeans) {
            this.hydBeans = hydBeans;
            List<HydListEntity.FixedTestSheetDataModel> testSheetDataModels = new ArrayList<>();
            for (int i = 0; i < hydBeans.size(); i++) {
                HydListEntity.HydBean hydBean = hydBeans.get(i);
                // Streams need API 24 (N); on older devices no record passes this check, so
                // testSheetDataModels stays empty and the list gets no rows.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    List<HydListEntity.FixedTestSheetDataModel> collect = testSheetDataModels.stream().filter((m) -> {
                        if (flag == 1) {
                            // Matches on the first ten characters of both ccdate values, so both
                            // strings need at least ten characters or substring throws.
                            return hydBean.getCcdate().substring(0, 10).equals(m.getTitleLevel1().substring(0, 10)); //提货日期
                        } else {
                            return hydBean.getYddd().equals(m.getTitleLevel1());     //预达地点
                        }
                    }).collect(Collectors.toList());
                    // No group exists yet for this key, so a new group is built holding one
                    // product row and one detail row.
                    if (collect.size() == 0) {
                        HydListEntity.FixedTestSheetDataModel testSheetDataModel = new HydListEntity.FixedTestSheetDataModel();

                        HydListEntity.FixedTestSheetDetailsDataModel detailsDataModel = new HydListEntity.FixedTestSheetDetailsDataModel();
                        // Only the exact type strings "7天" and "28天" set a sheet; any other type
                        // leaves both sheets null and both markers " - ". A null type throws here.
                        if (hydBean.getType().equals("7天")) {
                            detailsDataModel.setTestsheet7(hydBean);
                        }
                        if (hydBean.getType().equals("28天")) {
                            detailsDataModel.setTestsheet28(hydBean);
                        }
                        detailsDataModel.setStr1(flag == 1 ? hydBean.getYddd() : hydBean.getCcdate());
                        detailsDataModel.setStr2(hydBean.getStnum());
                        // " > " marks a sheet that can be opened and " - " marks a missing one.
                        // getView binds the click listener only when the matching sheet is
                        // non-null, which agrees with these markers.
                        detailsDataModel.setStr3(hydBean.getType().equals("7天") ? " > " : " - ");
                        detailsDataModel.setStr4(hydBean.getType().equals("28天") ? " > " : " - ");

                        HydListEntity.FixedTestSheetPackTypesDataModel packTypesDataModel = new HydListEntity.FixedTestSheetPackTypesDataModel();
                        packTypesDataModel.setTitlePackType(hydBean.getCpname());

                        ArrayList<HydListEntity.FixedTestSheetDetailsDataModel> detailsDataModels = new ArrayList<>();
                        detailsDataModels.add(detailsDataModel);
                        packTypesDataModel.setDetails(detailsDataModels);

                        // The group title stores the full ccdate (flag 1) or the yddd; getView
                        // cuts the date down when it draws it.
                        testSheetDataModel.setTitleLevel1(flag == 1 ? hydBean.getCcdate() : hydBean.getYddd());
                        ArrayList<HydListEntity.FixedTestSheetPackTypesDataModel> packTypesDataModels = new ArrayList<>();
                        packTypesDataModels.add(packTypesDataModel);
                        testSheetDataModel.setPackTypes(packTypesDataModels);
                        testSheetDataModels.add(testSheetDataModel);
                    } else {
                        // The filter keeps at most one match per key, because each key creates its
                        // group only once, so the first match is the group.
                        HydListEntity.FixedTestSheetDataModel testSheetDataModel = collect.get(0);
                        List<HydListEntity.FixedTestSheetPackTypesDataModel> collect1 = testSheetDataModel.getPackTypes().stream().filter((o) -> {
                            return o.getTitlePackType().equals(hydBean.getCpname());
                        }).collect(Collectors.toList());
                        // Group found but no product row with this cpname yet: a new product row
                        // with one detail row is appended to the group.
                        if (collect1.size() == 0) {
                            HydListEntity.FixedTestSheetDetailsDataModel detailsDataModel = new HydListEntity.FixedTestSheetDetailsDataModel();
                            if (hydBean.getType().equals("7天")) {
                                detailsDataModel.setTestsheet7(hydBean);
                            }
                            if (hydBean.getType().equals("28天")) {
                                detailsDataModel.setTestsheet28(hydBean);
                            }
                            detailsDataModel.setStr1(flag == 1 ? hydBean.getYddd() : hydBean.getCcdate());
                            detailsDataModel.setStr2(hydBean.getStnum());
                            detailsDataModel.setStr3(hydBean.getType().equals("7天") ? " > " : " - ");
                            detailsDataModel.setStr4(hydBean.getType().equals("28天") ? " > " : " - ");

                            HydListEntity.FixedTestSheetPackTypesDataModel packTypesDataModel = new HydListEntity.FixedTestSheetPackTypesDataModel();
                            packTypesDataModel.setTitlePackType(hydBean.getCpname());

                            ArrayList<HydListEntity.FixedTestSheetDetailsDataModel> detailsDataModels = new ArrayList<>();
                            detailsDataModels.add(detailsDataModel);
                            packTypesDataModel.setDetails(detailsDataModels);

                            ArrayList<HydListEntity.FixedTestSheetPackTypesDataModel> packTypesDataModels = new ArrayList<>();
                            if (testSheetDataModel.getPackTypes().size() > 0) {
                                packTypesDataModels.addAll(testSheetDataModel.getPackTypes());
                            }
                            packTypesDataModels.add(packTypesDataModel);
                            // Replaces the group's product list with a new list holding the old
                            // entries plus the new one, keeping the existing order.
                            testSheetDataModels.get(testSheetDataModels.indexOf(testSheetDataModel)).setPackTypes(packTypesDataModels);
                        } else {
                            // The group and the product both exist, so the search moves down to
                            // the detail rows.
                            HydListEntity.FixedTestSheetPackTypesDataModel packTypesDataModel = collect1.get(0);
                            List<HydListEntity.FixedTestSheetDetailsDataModel> collect2 = packTypesDataModel.getDetails().stream().filter((detail) -> {
                                if (flag == 1) {
                                    // With flag 1 a detail row is keyed by yddd plus stnum; with
                                    // flag 0 (below) it is keyed by the first ten characters of
                                    // ccdate plus stnum.
                                    return hydBean.getYddd().equals(detail.getStr1()) && hydBean.getStnum().equals(detail.getStr2());    //预达地点+车号相同
                                } else {
                                    return hydBean.getCcdate().substring(0, 10).equals(detail.getStr1().substring(0, 10)) && hydBean.getStnum().equals(detail.getStr2());  //提货日期+车号相同
                                }
                            }).collect(Collectors.toList());
                            // No detail row matches, so a new one is appended after the product's
                            // existing detail rows.
                            if (collect2.size() == 0) {
                                HydListEntity.FixedTestSheetDetailsDataModel detailsDataModel = new HydListEntity.FixedTestSheetDetailsDataModel();
                                if (hydBean.getType().equals("7天")) {
                                    detailsDataModel.setTestsheet7(hydBean);
                                }
                                if (hydBean.getType().equals("28天")) {
                                    detailsDataModel.setTestsheet28(hydBean);
                                }
                                detailsDataModel.setStr1(flag == 1 ? hydBean.getYddd() : hydBean.getCcdate());
                                detailsDataModel.setStr2(hydBean.getStnum());
                                detailsDataModel.setStr3(hydBean.getType().equals("7天") ? " > " : " - ");
                                detailsDataModel.setStr4(hydBean.getType().equals("28天") ? " > " : " - ");


                                ArrayList<HydListEntity.FixedTestSheetDetailsDataModel> detailsDataModels = new ArrayList<>();
                                if (packTypesDataModel.getDetails().size() > 0) {
                                    detailsDataModels.addAll(packTypesDataModel.getDetails());
                                }
                                detailsDataModels.add(detailsDataModel);
                                testSheetDataModels.get(testSheetDataModels.indexOf(testSheetDataModel)).getPackTypes().get(testSheetDataModel.getPackTypes().indexOf(packTypesDataModel)).setDetails(detailsDataModels);
                            } else {
                                // A detail row matches, so this record's sheet is merged into it.
                                // Example: record A (7天, key X, stnum T) makes a row with str3 " >
                                // " and str4 " - ". Record B (28天, same group, cpname, X and T)
                                // reaches here, sets testsheet28 and turns str4 into " > ", so one
                                // row offers both sheets.
                                HydListEntity.FixedTestSheetDetailsDataModel detailsDataModel = collect2.get(0);

                                ArrayList<HydListEntity.FixedTestSheetDetailsDataModel> detailsDataModels = new ArrayList<>();
                                if (packTypesDataModel.getDetails().size() > 0) {
                                    // Copies every existing detail row into the new list in order.
                                    // The matched row is updated whenever a row's str1 equals its
                                    // own, which is at least once because the row is compared with
                                    // itself.
                                    packTypesDataModel.getDetails().forEach((v) ->{
                                        if (detailsDataModel.getStr1().equals(v.getStr1())){
                                            if (hydBean.getType().equals("7天")) {
                                                detailsDataModel.setTestsheet7(hydBean);
                                                detailsDataModel.setStr3(" > ");
                                            }
                                            if (hydBean.getType().equals("28天")) {
                                                detailsDataModel.setTestsheet28(hydBean);
                                                detailsDataModel.setStr4(" > ");
                                            }
                                        }
                                        detailsDataModels.add(v);
                                    });
                                }

                                testSheetDataModels.get(testSheetDataModels.indexOf(testSheetDataModel)).getPackTypes().get(testSheetDataModel.getPackTypes().indexOf(packTypesDataModel)).setDetails(detailsDataModels);
                            }
                        }

                    }
                }
            }
            // The flat list is rebuilt from scratch on each call, so calling setData again
            // replaces the rows rather than adding to them.
            fixedHydBeans.clear();
            for (int i = 0; i < testSheetDataModels.size(); i++) {
                HydListEntity.FixedTestSheetDataModel fixedTestSheetDataModel = testSheetDataModels.get(i);
                // Example of the flattening: one group with two products, each with one detail
                // row, gives five rows with levels 1, 2, 3, 2, 3.
                fixedHydBeans.add(new HashMap<String, Object>() {
                    {
                        put("level", 1);
                        put("data", fixedTestSheetDataModel);
                    }
                });

                for (int j = 0; j < fixedTestSheetDataModel.getPackTypes().size(); j++) {
                    HydListEntity.FixedTestSheetPackTypesDataModel fixedTestSheetPackTypesDataModel = fixedTestSheetDataModel.getPackTypes().get(j);
                    fixedHydBeans.add(new HashMap<String, Object>() {
                        {
                            put("level", 2);
                            put("data", fixedTestSheetPackTypesDataModel);
                        }
                    });

                    for (int k = 0; k < fixedTestSheetPackTypesDataModel.getDetails().size(); k++) {
                        HydListEntity.FixedTestSheetDetailsDataModel fixedTestSheetDetailsDataModel = fixedTestSheetPackTypesDataModel.getDetails().get(k);
                        fixedHydBeans.add(new HashMap<String, Object>() {
                            {
                                put("level", 3);
                                put("data", fixedTestSheetDetailsDataModel);
                            }
                        });
                    }
                }
            }
            // Makes the ListView call getCount and getView again for the rebuilt rows.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Shows no rows unless the decoded entity exists and its code is 1, even if setData
            // built rows.
            if (hydListEntity == null || hydListEntity.getCode() != 1) {
                return 0;
            } else {
                return fixedHydBeans.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are looked up straight from fixedHydBeans by position; the map's "level" value
            // picks which layout and model cast apply.
            int level = (int) fixedHydBeans.get(position).get("level");
            View view = null;
            if (level == 1) {
                HydListEntity.FixedTestSheetDataModel hyd = (HydListEntity.FixedTestSheetDataModel) fixedHydBeans.get(position).get("data");
                // Each call inflates a new row and ignores convertView, so click listeners set
                // below never carry over from another row.
                view = View.inflate(getApplicationContext(), R.layout.entrustlist_item_level1, null);
                TextView titleTv = (TextView) view.findViewById(R.id.title_level1);
                if (flag == 1) {
                    // With flag 1 the title is the stored ccdate, cut to characters 5 to 9 of the
                    // string; the title needs at least ten characters.
                    titleTv.setText("▽ " + hyd.getTitleLevel1().substring(5, 10));     //提货日期
                } else {
                    titleTv.setText("▽ " + hyd.getTitleLevel1());     //预达地点
                }
                titleTv.setTextColor(Color.BLACK);
            } else if (level == 2) {
                HydListEntity.FixedTestSheetPackTypesDataModel hyd = (HydListEntity.FixedTestSheetPackTypesDataModel) fixedHydBeans.get(position).get("data");
                view = View.inflate(getApplicationContext(), R.layout.entrustlist_item_level2, null);
                TextView titleTv = (TextView) view.findViewById(R.id.title_level2);
                // The leading spaces indent product rows under their group row.
                titleTv.setText("      " + hyd.getTitlePackType());
            } else if (level == 3) {
                HydListEntity.FixedTestSheetDetailsDataModel fixedTestSheetDetailsDataModel = (HydListEntity.FixedTestSheetDetailsDataModel) fixedHydBeans.get(position).get("data");
                // Detail rows use the level4 layout, with four text columns filled from str1 to
                // str4.
                view = View.inflate(getApplicationContext(), R.layout.entrustlist_item_level4, null);
                TextView titleTv2 = (TextView) view.findViewById(R.id.tv_title_2);
                if (flag == 1) {
                    titleTv2.setText(fixedTestSheetDetailsDataModel.getStr1());      //预达地点
                } else {
                    // With flag 0 str1 holds a ccdate, so only characters 5 to 9 are shown, as in
                    // the group title for flag 1.
                    titleTv2.setText(fixedTestSheetDetailsDataModel.getStr1().substring(5, 10));      //提货日期
                }


                TextView titleTv3 = (TextView) view.findViewById(R.id.tv_title_3);
                titleTv3.setText(fixedTestSheetDetailsDataModel.getStr2());

                TextView titleTv4 = (TextView) view.findViewById(R.id.tv_title_4);
                titleTv4.setText(fixedTestSheetDetailsDataModel.getStr3());

                TextView titleTv5 = (TextView) view.findViewById(R.id.tv_title_5);
                titleTv5.setText(fixedTestSheetDetailsDataModel.getStr4());

                // The 7-day marker opens a sheet only when a 7-day record was merged into this
                // row; without one the " - " cell has no listener.
                if (fixedTestSheetDetailsDataModel.getTestsheet7() != null) {
                    titleTv4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到webviewActivity
                            Intent intent = new Intent(HuayandanListActivity.this, WebviewActivity.class);
                            // WebviewActivity receives the sheet's filelist as the "filelist"
                            // extra.
                            intent.putExtra("filelist", fixedTestSheetDetailsDataModel.getTestsheet7().getFilelist());
                            startActivity(intent);
                        }
                    });
                }
                // Same rule for the 28-day column, using testsheet28's filelist.
                if (fixedTestSheetDetailsDataModel.getTestsheet28() != null) {
                    titleTv5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到webviewActivity
                            Intent intent = new Intent(HuayandanListActivity.this, WebviewActivity.class);
                            intent.putExtra("filelist", fixedTestSheetDetailsDataModel.getTestsheet28().getFilelist());
                            startActivity(intent);
                        }
                    });
                }
            }
            // The level values are only ever 1, 2 or 3 here, so a row view is always inflated
            // before it is returned.
            return view;
        }
    }
}
