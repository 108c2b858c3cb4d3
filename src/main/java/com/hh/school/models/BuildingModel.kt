/*
 * A building whose id and name are mutable vars, unlike the read-only models.
 */
package com.hh.school.models

data class BuildingModel(var id: Int, var name: String?)
