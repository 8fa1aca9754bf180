/*
 * Declares an empty DAO interface, which AppDatabase returns as an anonymous object.
 */
package com.torsavio.module.basecommon.db

interface ExampleDao
