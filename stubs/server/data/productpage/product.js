{
  "title": "产品中心",
  "list": [
    {
      "title": "商务衬衫系列",
      "intro": "精选优质棉麻面料，量体裁衣，舒适挺括。",
      "keyword": "shirt",
      "items": [
        {"fabricID": "SH1001", "prod_image": "https://cdn.mall.example/product/shirt/SH1001.jpg", "fabric_image": "https://cdn.mall.example/fabric/SH1001.jpg",
         "prop": [{"name": "成分", "value": "100%棉"}, {"name": "支数", "value": "80支"}, {"name": "颜色", "value": "白色"}]},
        {"fabricID": "SH1002", "prod_image": "https://cdn.mall.example/product/shirt/SH1002.jpg", "fabric_image": "https://cdn.mall.example/fabric/SH1002.jpg",
         "prop": [{"name": "成分", "value": "100%亚麻"}, {"name": "颜色", "value": "浅蓝"}]},
        {"fabricID": "SH1003", "prod_image": "https://cdn.mall.example/product/shirt/SH1003.jpg", "fabric_image": "https://cdn.mall.example/fabric/SH1003.jpg",
         "prop": [{"name": "成分", "value": "棉涤混纺"}, {"name": "支数", "value": "60支"}]}
      ]
    },
    {
      "title": "定制西装系列",
      "intro": "意式剪裁，全毛衬工艺，尽显绅士风度。",
      "keyword": "suit",
      "items": [
        {"fabricID": "SU2001", "prod_image": "https://cdn.mall.example/product/suit/SU2001.jpg", "fabric_image": "https://cdn.mall.example/fabric/SU2001.jpg",
         "prop": [{"name": "成分", "value": "100%羊毛"}, {"name": "颜色", "value": "藏青"}, {"name": "克重", "value": "260克"}]},
        {"fabricID": "SU2002", "prod_image": "https://cdn.mall.example/product/suit/SU2002.jpg", "fabric_image": "https://cdn.mall.example/fabric/SU2002.jpg",
         "prop": [{"name": "成分", "value": "羊毛混纺"}, {"name": "颜色", "value": "炭灰"}]}
      ]
    },
    {
      "title": "羊绒大衣系列",
      "intro": "温暖轻盈，经典版型，秋冬必备。",
      "keyword": "coat",
      "items": [
        {"fabricID": "CO3001", "prod_image": "https://cdn.mall.example/product/coat/CO3001.jpg", "fabric_image": "https://cdn.mall.example/fabric/CO3001.jpg",
         "prop": [{"name": "成分", "value": "90%羊毛 10%羊绒"}, {"name": "颜色", "value": "驼色"}]},
        {"fabricID": "CO3002", "prod_image": "https://cdn.mall.example/product/coat/CO3002.jpg", "fabric_image": "https://cdn.mall.example/fabric/CO3002.jpg",
         "prop": [{"name": "成分", "value": "100%羊绒"}, {"name": "颜色", "value": "黑色"}, {"name": "长度", "value": "过膝"}]}
      ]
    }
  ]
}
