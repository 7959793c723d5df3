// Keeps the tag reference in the view's own browser: links that would open a new window open in
// place, so the Back, Next and Home buttons follow them.
(function () {
	var links = document.getElementsByTagName("a");
	for (var i = 0; i < links.length; i++) {
		links[i].removeAttribute("target");
	}
})();
