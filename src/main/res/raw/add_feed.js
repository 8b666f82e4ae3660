// Injected by FeedConfigurationActivity when the feed editor page starts, to add a new feed.
// The page reads the signed-in user's token from here and reports back through
// FeedConfigurationBridge.sendEvent("addFeed.success" | "addFeed.failed", feedJson).
window.localStorage.setItem('token', '<<token>>');
window.feedConfiguration = { mode: 'add', token: '<<token>>' };
