// Auto ad script that the plug-in runs in a landing page.
(function () {
})();
