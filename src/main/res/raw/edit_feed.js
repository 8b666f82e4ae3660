// Injected by FeedConfigurationActivity when the feed editor page starts, to edit one feed.
// The string values come in escaped for a quoted literal. The page reports back through
// FeedConfigurationBridge.sendEvent("editFeed.success" | "editFeed.failed", feedJson).
window.localStorage.setItem('token', '<<token>>');
window.feedConfiguration = {
    mode: 'edit',
    token: '<<token>>',
    feed: {
        saved_search_id: '<<saved_search_id>>',
        search_text: '<<search_text>>',
        user_id: '<<user_id>>',
        sort_order: <<sort_order>>,
        title: '<<title>>',
        support_syndication: <<support_syndication>>
    }
};
