/*
 * Holds the news feed: category names, items grouped under string keys, and the flat item list.
 */
package com.dalrovel.student.ui.home

data class NewsFeedData(
    val categories: List<String>,
    val groups: Map<String, List<NewsItem>>,
    val items: List<NewsItem>
)
