/*
 * Deletes the given cooking log's stored row by id through the DAO.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.CookingLog

internal suspend fun deleteCookingLogFromDao(viewModel: RecipeDetailViewModel, log: CookingLog) = viewModel.cookingLogDao.deleteById(log.id)
