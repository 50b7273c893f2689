// Stand-in for the AMap search SDK's walk route result (com.amap.api.services.route): the paths found.
package com.amap.api.services.route;

import java.util.List;

public class WalkRouteResult {
	private final List<WalkPath> paths;

	WalkRouteResult(List<WalkPath> paths) {
		this.paths = paths;
	}

	public List<WalkPath> getPaths() {
		return paths;
	}
}
