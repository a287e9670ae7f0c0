package pl.norririo.framework.core_treespot_framework.imageManager

import pl.norririo.framework.core_treespot_framework.types.CategoryType

/** Provides just url basing on base url, image size and type of object (Point,Category)
 */
object UrlProvider {

    /**
     * Computed once by baseUrlInitializer on first access and reused by every URL below; if the
     * initializer throws, the next access retries it. Each URL is baseUrl followed directly by a
     * path with no separator added, so baseUrl must end with "/". For example,
     * getMultimediaUrl(42) gives baseUrl + "media/get/42", and getQuestGameAudioUrl(5) gives
     * baseUrl + "quest/media/task/id/5.mp3".
     */
    val baseUrl: String by lazy { baseUrlInitializer() }

    /** Generates url for location marker
     * @param size size of generated image
     * @param categoryId id of location category
     * @return url in string format*/
    fun getCategoryMarkerUrl(categoryId: Int, size: ImageSize = ImageSize.SMALL) = "${baseUrl}media/category/${categoryId}/marker-${size.text}.png"

    /** Generates url for media in task with tspid
     * @param id tspid of task
     * @return url in string format*/
    fun getQuestTaskMediaUrl(id: Int) = "${baseUrl}quest/media/task/id/${id}"


    /** Generates url for quest small picture
     * @param id tspid of quest list item
     * @param size size of generated image
     * @return url in string format*/
    fun getQuestPictureUrl(id: Int, size: ImageSize = ImageSize.MEDIUM) = "${baseUrl}quest/media/thumb/id/$id/${size.text}.png"

    /** Generates url for quest big picture
     * @param id tspid of quest list item
     * @param size size of generated image
     * @return url in string format*/
    fun getQuestGamePictureUrl(id: Int, size: ImageSize = ImageSize.MEDIUM) = "${baseUrl}quest/media/game/id/$id/${size.text}.png"


    /** Generates url for level in game page
     * @param id tspid of level list item
     * @param size size of generated image
     * @return url in string format*/
    fun getQuestLevelPictureUrl(id: Int, size: ImageSize = ImageSize.MEDIUM) = "${baseUrl}quest/media/level/id/$id/${size.text}.png"

    /** Generates url for sound notify in quest
     * @param id tspid of sound notify
     * @return url in string format*/
    fun getQuestGameAudioUrl(id: Int) = "${baseUrl}quest/media/task/id/$id.mp3"


    /** Generates url for item
     * @param id tspid of item object
     * @param size size of generated image
     * @return url in string format*/
    fun getItemPictureUrl(id: Int, size: ImageSize = ImageSize.MEDIUM) = "${baseUrl}media/photo/${id}/${size.text}.png"

    /** Generates url for image by id of multimedia object
     * @param id id of multimedia object
     * @return url in string format*/
    fun getMultimediaUrl(id: Int) = "${baseUrl}media/get/$id"

    /** Generates url for image by id of advertise object
     * @param advertiseId id of advertise object
     * @return url in string format*/
    fun getAdvertisePictureUrl(advertiseId: Int) = "${baseUrl}media/adv/$advertiseId"

    /** Generates url for icon/category
     * @param categoryId id of category
     * @return url in string format*/
    fun getCategoryIconUrl(categoryId: Int, size: ImageSize = ImageSize.SMALL) = "${baseUrl}media/category/${categoryId}/icon-${size.text}.png"

    /** Generates url for icon/category
     * @param categoryId id of article category
     * @return url in string format*/
    fun getNewsCategoryIconUrl(categoryId: Int) = "${baseUrl}media/category/${categoryId}?type=${CategoryType.ARTICLE}"


}
