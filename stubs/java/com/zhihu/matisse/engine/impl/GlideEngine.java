// Stand-in for Matisse (com.zhihu.matisse, not served by any registry):
// the Glide image engine (see ImageEngine).
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
