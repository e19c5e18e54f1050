// Stand-in for Matisse (com.zhihu.matisse, not served by any registry):
// the caller's image loader for Matisse's own grid. The system picker that stands in for the
// grid draws its own thumbnails, so nothing is asked of it.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
