package com.hh.school.models

data class TokenModel(val token: String)
