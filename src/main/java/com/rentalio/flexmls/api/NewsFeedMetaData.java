package com.rentalio.flexmls.api;

/**
 * Result type of api/v1/newsfeeds/meta. Nothing reads its contents.
 */
public class NewsFeedMetaData {
}
