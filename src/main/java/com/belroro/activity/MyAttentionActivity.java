package com.belroro.activity;

/**
 * 我的关注：即收藏的商品（main_me_collectionActivity）
 */
public class MyAttentionActivity extends main_me_collectionActivity {
}
