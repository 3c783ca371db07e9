/**
 * Registers this package as the Vert.x codegen module named forum-service.
 */
@ModuleGen(name = "forum-service", groupPackage = "com.se.gxl.forum.service")
package com.se.gxl.forum.service;

import io.vertx.codegen.annotations.ModuleGen;
