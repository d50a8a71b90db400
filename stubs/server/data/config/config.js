{
  "frontpage": {
    "banner": {
      "list": [
        {"image": "https://cdn.mall.example/banner/spring.jpg", "url": "https://www.mall.example/app/web/event.php?id=1", "title": "春季新品上市"},
        {"image": "https://cdn.mall.example/banner/suit.jpg", "url": "https://www.mall.example/app/web/event.php?id=2", "title": "西装定制限时优惠"},
        {"image": "https://cdn.mall.example/banner/linen.jpg", "url": "https://www.mall.example/app/web/event.php?id=3", "title": "亚麻衬衫清凉一夏"}
      ]
    }
  },
  "toutiao": [
    {"id": 1, "title": "如何挑选适合自己的衬衫领型", "url": "https://www.mall.example/app/web/toutiao.php?id=1", "image": "https://cdn.mall.example/toutiao/1.jpg"},
    {"id": 2, "title": "西装的三种经典版型", "url": "https://www.mall.example/app/web/toutiao.php?id=2", "image": "https://cdn.mall.example/toutiao/2.jpg"},
    {"id": 3, "title": "亚麻面料的保养小窍门", "url": "https://www.mall.example/app/web/toutiao.php?id=3", "image": "https://cdn.mall.example/toutiao/3.jpg"},
    {"id": 4, "title": "量体定制前需要了解的五件事", "url": "https://www.mall.example/app/web/toutiao.php?id=4", "image": "https://cdn.mall.example/toutiao/4.jpg"},
    {"id": 5, "title": "纯棉与涤棉衬衫的区别", "url": "https://www.mall.example/app/web/toutiao.php?id=5", "image": "https://cdn.mall.example/toutiao/5.jpg"},
    {"id": 6, "title": "大衣颜色搭配指南", "url": "https://www.mall.example/app/web/toutiao.php?id=6", "image": "https://cdn.mall.example/toutiao/6.jpg"},
    {"id": 7, "title": "商务场合的着装礼仪", "url": "https://www.mall.example/app/web/toutiao.php?id=7", "image": "https://cdn.mall.example/toutiao/7.jpg"},
    {"id": 8, "title": "面料支数是什么意思", "url": "https://www.mall.example/app/web/toutiao.php?id=8", "image": "https://cdn.mall.example/toutiao/8.jpg"},
    {"id": 9, "title": "领带的四种常见系法", "url": "https://www.mall.example/app/web/toutiao.php?id=9", "image": "https://cdn.mall.example/toutiao/9.jpg"},
    {"id": 10, "title": "本店秋冬新品预告", "url": "https://www.mall.example/app/web/toutiao.php?id=10", "image": "https://cdn.mall.example/toutiao/10.jpg"}
  ]
}
