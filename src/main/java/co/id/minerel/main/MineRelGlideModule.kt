package co.id.minerel.main

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/** Lets Glide's annotation processor generate GlideApp. */
@GlideModule
class MineRelGlideModule : AppGlideModule()
