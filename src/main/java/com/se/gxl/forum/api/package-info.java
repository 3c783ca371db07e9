/**
 * Declares the package a Vert.x codegen module named forum-service, grouped under
 * com.se.gxl.forum.api.
 */
@ModuleGen(name = "forum-service", groupPackage = "com.se.gxl.forum.api")
package com.se.gxl.forum.api;

import io.vertx.codegen.annotations.ModuleGen;
