package com.belroro.activity;

/**
 * 心愿单：收藏的商品（main_me_collectionActivity）
 */
public class MyWishListActivity extends main_me_collectionActivity {
}
