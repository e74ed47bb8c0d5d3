/*
 * Uploads every local image a Recipe refers to and returns a copy whose fields hold remote URLs
 * instead. uploadFor works in three passes (cover, step images, original images). Each pass reads
 * bytes through ImageUploadService, uploads them, and swaps paths in a copy of the recipe, setting
 * `changed` when a swap happens. Step and original lists are stored as JSON strings, so they are
 * decoded and re-encoded with one lenient Json instance. A final pass re-reads the result and
 * throws if any local path remains, so a caller gets either a fully remote recipe or an exception.
 */
package com.example.pullit.service

import android.content.Context
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.Step
import com.example.pullit.data.sync.RecipeImageUploader
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * RecipeImageUploader 的生产实现：把 [Recipe] 引用的本地图片上传到远程存储，
 * 并把本地 file path 替换成远程 URL（包括 cover / step images /
 * originalImagePath）。上传后若仍有本地路径残留，则抛出 IllegalStateException。
 *
 * 原图上传路径：
 *   <userId 小写>/<recipeId>/original-<n>.jpg
 */
class RecipeImageUploaderImpl(
    private val context: Context,
) : RecipeImageUploader {

    /**
     * ignoreUnknownKeys lets stored JSON with extra fields still decode, and encodeDefaults writes
     * default-valued fields, so re-encoded steps keep every property.
     */
    private val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    override suspend fun uploadFor(recipe: Recipe, userId: String): Recipe {
        var current = recipe
        var changed = false

        // 1) Cover image
        val coverCandidate = listOf(current.coverImagePath, current.imageUrl)
            .firstOrNull { ImageUploadService.isLocalImage(it) }

        // coverImagePath is checked before imageUrl, so when both are local only the
        // coverImagePath file is uploaded.
        if (coverCandidate != null) {
            val bytes = ImageUploadService.readImageBytes(context, coverCandidate)
            // An unreadable file or a failed upload leaves the cover local, and the final check
            // then throws.
            if (bytes != null) {
                runCatching {
                    ImageUploadService.uploadCoverImage(
                        recipe.id,
                        userId,
                        bytes,
                    )
                }.onFailure { if (it is CancellationException) throw it }.onSuccess { remoteUrl ->
                    // 把所有指向本地路径的字段统一替换成远程 URL
                    // Both fields get the remote URL, even if only one of them held the local
                    // path.
                    current = current.copy(
                        imageUrl = remoteUrl,
                        coverImagePath = remoteUrl,
                    )
                    changed = true
                }
            }
        }

        // 2) Step images —— 上传每个步骤的第一张本地图，只保留其余的远程图
        val stepsList: List<Step>? = current.stepsJson?.let {
            // Malformed stepsJson yields null and skips this pass; the final check also decodes it
            // to an empty list, so it raises nothing for steps.
            runCatching { json.decodeFromString(ListSerializer(Step.serializer()), it) }.getOrNull()
        }
        if (stepsList != null && stepsList.any { it.imageUrls.any(ImageUploadService::isLocalImage) }) {
            // Only the first local image of each step is uploaded, keyed by step.order; steps
            // whose bytes can't be read drop out of the batch.
            val uploadItems = stepsList.mapNotNull { step ->
                val local = step.imageUrls.firstOrNull(ImageUploadService::isLocalImage) ?: return@mapNotNull null
                val bytes = ImageUploadService.readImageBytes(context, local) ?: return@mapNotNull null
                step.order to bytes
            }
            // Any failure in the batch discards every step upload, leaving the steps local so the
            // final check throws; a cancellation is passed on.
            val uploaded = runCatching {
                ImageUploadService.uploadStepImages(
                    recipe.id,
                    userId,
                    uploadItems,
                )
            }.getOrElse { if (it is CancellationException) throw it else emptyMap() }
            if (uploaded.isNotEmpty()) {
                val newSteps = stepsList.map { step ->
                    val remote = uploaded[step.order] ?: return@map step
                    val remoteExtra = step.imageUrls.filter(ImageUploadService::isRemote)
                    // Example: [local1, remoteA] becomes [remote, remoteA]. Only entries that
                    // isRemote accepts follow the new URL, and distinct removes remote if it was
                    // already listed.
                    step.copy(imageUrls = (listOf(remote) + remoteExtra).distinct())
                }
                val encoded = json.encodeToString(
                    ListSerializer(Step.serializer()),
                    newSteps,
                )
                current = current.copy(stepsJson = encoded)
                changed = true
            }
        }

        // 3) Original images（优先 originalImagePathsJson，解析失败或为空时回退到 originalImagePath）
        val originalPaths: List<String> = current.originalImagePathsJson?.let {
            // An empty list or undecodable JSON falls back to the single originalImagePath.
            runCatching {
                json.decodeFromString(ListSerializer(String.serializer()), it)
            }.getOrNull()?.takeIf { it.isNotEmpty() }
        } ?: current.originalImagePath?.let { listOf(it) } ?: emptyList()

        if (originalPaths.any(ImageUploadService::isLocalImage)) {
            // Names come from the list index. For [remoteX, localY], localY goes to
            // "<user>/<id>/original-2.jpg". An unreadable file or a failed upload keeps the local
            // path, which the final check then catches.
            val newPaths = originalPaths.mapIndexed { idx, p ->
                if (!ImageUploadService.isLocalImage(p)) return@mapIndexed p
                val bytes = ImageUploadService.readImageBytes(context, p) ?: return@mapIndexed p
                val target = "${userId.lowercase()}/${recipe.id}/original-${idx + 1}.jpg"
                runCatching {
                    SupabaseStorageUploader.upload(bytes, target)
                }.getOrDefault(p)
            }
            // List equality means that if every entry stayed the same, the recipe is left
            // untouched.
            if (newPaths != originalPaths) {
                current = current.copy(
                    originalImagePath = newPaths.firstOrNull(),
                    originalImagePathsJson = json.encodeToString(
                        ListSerializer(String.serializer()),
                        newPaths,
                    ),
                    galleryUrlsJson = json.encodeToString(
                        ListSerializer(String.serializer()),
                        (
                            (
                                current.galleryUrlsJson?.let {
                                    // The gallery becomes the old gallery entries plus newPaths,
                                    // with blanks removed and duplicates dropped, keeping
                                    // first-seen order.
                                    runCatching { json.decodeFromString(ListSerializer(String.serializer()), it) }.getOrNull().orEmpty()
                                } ?: emptyList()
                            ) + newPaths
                        ).filter(String::isNotBlank).distinct(),
                    ),
                )
                changed = true
            }
        }

        // Verification decodes from `current`, so it sees exactly what will be returned.
        val finalSteps: List<Step> = current.stepsJson?.let {
            runCatching { json.decodeFromString(ListSerializer(Step.serializer()), it) }.getOrNull()
        }.orEmpty()
        val hasUnresolvedStepImages = finalSteps.any { step ->
            step.imageUrls.any(ImageUploadService::isLocalImage)
        }
        val hasUnresolvedOriginal = current.originalImagePathsJson?.let {
            runCatching { json.decodeFromString(ListSerializer(String.serializer()), it) }.getOrNull()
        }.orEmpty().any(ImageUploadService::isLocalImage) || ImageUploadService.isLocalImage(current.originalImagePath)

        if (ImageUploadService.isLocalImage(current.coverImagePath) ||
            ImageUploadService.isLocalImage(current.imageUrl) ||
            hasUnresolvedStepImages ||
            hasUnresolvedOriginal
        ) {
            throw IllegalStateException("Recipe media upload incomplete")
        }

        // When nothing changed, the untouched input instance is returned rather than a copy.
        return if (changed) current else recipe
    }
}
